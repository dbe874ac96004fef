/*
 * Tests Main's web shell by calling its WebViewClient and WebChromeClient directly, as the WebView
 * would. It invokes the page's JavaScript bridge through Host.js and dispatches keys and menu
 * items as the user would. Each test starts the local server before Main, so the end-banner check
 * Main runs at start reaches it, and stops it afterwards. Results are read from shadows: started
 * intents, toasts, latest dialogs and stored preferences.
 */
package com.sylemex.playtv;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sylemex.module.common.CommonUtilities;
import com.sylemex.server.PlayTVServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web shell, as the WebView, the page and the user drive it, with the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Rebuilt for every test in start; server is stopped in stopServer.
	 */
	Main main;
	WebView web;
	WebChromeClient chrome;
	PlayTVServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Before
	public void start() throws Exception {
		// Started first, since Main contacts it during startup.
		server = Host.server(null);
		main = Host.startMain();
		web = Host.webView(main);
		chrome = shadowOf(web).getWebChromeClient();
	}

	/** The user pressing and releasing the back key. */
	static void back(Main main) {
		// Both halves of a press, as the system delivers them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadsTheSiteWithProgressAndReportsLoadErrors() {
		assertEquals(Host.SITE, shadowOf(web).getLastLoadedUrl());
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar1);
		// Progress below 100 shows the bar at that value; 100 hides it.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());

		// A load error shows the network-check dialog: its negative button keeps Main running,
		// while the positive button on a second error finishes Main.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", Host.SITE);
		assertEquals(main.getString(R.string.networkcheck), Host.dialogMessage());
		Host.clickDialog(BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", Host.SITE);
		Host.clickDialog(BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	Intent route(String url) {
		// Asserts the client took the URL, then returns what was started, or null when nothing
		// was.
		assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void routesAppLinksToOtherApps() {
		assertEquals("market://details?id=com.kakao.talk", route("market://details?id=com.kakao.talk").getDataString());
		assertEquals("rtsp://localhost/live", route("rtsp://localhost/live").getDataString());
		assertEquals("audio/*", route("http://localhost:18080/song.mp3").getType());
		assertEquals("video/*", route("http://localhost:18080/clip.3gp").getType());
		assertEquals("http://localhost:18080/a.avi?q=1", route("http://localhost:18080/a.avi?q=1").getDataString());
		Intent call = route("tel:0212345678");
		// tel: opens the dialer rather than placing a call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// An ordinary page on the site stays in the WebView and starts nothing.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:18080/page"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void kakaoLinkNeedsKakaoTalk() {
		// Without the required package the link is still taken, but only a toast appears; once
		// UpdaterTest.install adds the package, the link is started.
		assertNull(route("kakaolink://send?msg=hi"));
		assertEquals("카카오톡 프로그램이 깔려 있어야 사용 가능합니다.", ShadowToast.getTextOfLatestToast());
		UpdaterTest.install("com.kakao.talk", 1);
		assertEquals("kakaolink://send?msg=hi", route("kakaolink://send?msg=hi").getDataString());
		// No store or player app: the link is taken, and the app goes on.
		shadowOf(main.getApplication()).checkActivities(true);
		// With checkActivities(true) an unresolvable intent throws ActivityNotFoundException, so
		// null here shows Main catches it and starts nothing.
		assertNull(route("market://details?id=com.kakao.talk"));
		assertNull(route("rtsp://localhost/live"));
	}

	TelephonyManager phone() {
		// Grants the permission Main needs for the phone fields, then sets the values it reads.
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number("+82 10-1234-5678");
		shadowOf(tm).setNetworkOperatorName("SKTelecom");
		shadowOf(tm).setNetworkOperator("45005");
		return tm;
	}

	@Test
	public void bridgeServesThePage() throws Exception {
		Host.js(main, "showToast", "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		Host.js(main, "showAlertDialog", "title", "message");
		assertEquals("message", Host.dialogMessage());
		assertEquals("1.0", Host.js(main, "AppVersion"));
		assertEquals(Build.MODEL, Host.js(main, "AppModelName"));
		assertEquals("com.sylemex.playtv", Host.js(main, "AppPackageName"));
		assertEquals(true, Host.js(main, "ClipBoardText", "copied"));
		assertEquals("copied", main.clipboard.getText().toString());

		phone();
		// Phone data is given out only after a page on the site itself has started, so the page
		// start is reported first; the expected strings are the encoded forms of the values
		// phone() set.
		shadowOf(web).getWebViewClient().onPageStarted(web, Host.SITE, null);
		assertEquals("MDEwMTIzNDU2Nzg,", Host.js(main, "PhoneNumber"));
		assertEquals("U0s,", Host.js(main, "PhoneNetworkName"));
		assertEquals("NDUwMDU,", Host.js(main, "PhoneNetworkCode"));
		// OpenBrowser on a URL of the site returns true and starts a view intent for it.
		assertEquals(true, Host.js(main, "OpenBrowser", "http://localhost:18080/event"));
		assertEquals("http://localhost:18080/event", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void phoneDataOnlyToTheOwnSiteInUrlSafeBase64() throws Exception {
		TelephonyManager tm = phone();
		// From another origin the phone getters return empty strings, and OpenBrowser refuses and
		// starts nothing.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/?from=app", null);
		assertEquals("", Host.js(main, "PhoneNumber"));
		assertEquals("", Host.js(main, "PhoneNetworkCode"));
		assertEquals(false, Host.js(main, "OpenBrowser", "http://other.example/"));
		assertNull(shadowOf(main).getNextStartedActivity());

		shadowOf(web).getWebViewClient().onPageStarted(web, Host.SITE, null);
		// A name whose encoding needs the URL-safe alphabet: the expected value holds '_' and '-'
		// and ends in commas where padding would be.
		shadowOf(tm).setNetworkOperatorName("?????>?");
		assertEquals("Pz8_Pz8-Pw,,", Host.js(main, "PhoneNetworkName"));
	}

	@Test
	public void emptyClipboardTextIsRefused() throws Exception {
		// An empty string is refused with a toast and false.
		assertEquals(false, Host.js(main, "ClipBoardText", ""));
		assertEquals("복사할 내용이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	WebView openPopup() {
		// Builds the message a WebView sends for a new window; Main fills the transport with its
		// child WebView, read back from msg.obj.
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, web.new WebViewTransport());
		assertTrue(chrome.onCreateWindow(web, false, true, msg));
		assertEquals(View.VISIBLE, main.findViewById(R.id.frmlayoutSecondWebviewRegion).getVisibility());
		return ((WebView.WebViewTransport) msg.obj).getWebView();
	}

	void assertPopupClosed() {
		// Closed means the popup region is hidden and its child WebView has been removed from
		// webView2.
		assertEquals(View.GONE, main.findViewById(R.id.frmlayoutSecondWebviewRegion).getVisibility());
		assertEquals(0, ((WebView) main.findViewById(R.id.webView2)).getChildCount());
	}

	@Test
	public void popupWindowsOpenAndClose() {
		WebView child = openPopup();
		assertEquals(child, ((WebView) main.findViewById(R.id.webView2)).getChildAt(0));
		// The popup closes three ways: its close button, the back key, and the page closing the
		// window.
		main.findViewById(R.id.btnSecondWebviewClose).performClick();
		assertPopupClosed();
		openPopup();
		back(main);
		assertPopupClosed();
		chrome.onCloseWindow(openPopup());
		assertPopupClosed();
	}

	@Test
	public void fullScreenVideoShowsAndRestores() {
		View webLayout = main.findViewById(R.id.webviewLayout);
		final int[] hidden = { 0 };
		// Counts how often Main tells the WebView that the custom view has gone.
		WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
		FrameLayout video = new FrameLayout(main);
		chrome.onShowCustomView(video, callback);
		assertEquals(View.GONE, webLayout.getVisibility());
		// The video is placed in the main content frame while the web layout is hidden.
		assertEquals(main.findViewById(R.id.main_contents_framelayout), video.getParent());
		back(main);
		assertEquals(View.VISIBLE, webLayout.getVisibility());
		assertNull(video.getParent());
		chrome.onShowCustomView(new FrameLayout(main), callback);
		chrome.onHideCustomView();
		chrome.onShowCustomView(new FrameLayout(main), callback);
		// Leaving the app also ends full screen; back, onHideCustomView and this each call the
		// callback once, giving 3.
		main.onUserLeaveHint();
		assertEquals(View.VISIBLE, webLayout.getVisibility());
		assertEquals(3, hidden[0]);
	}

	@Test
	public void jsAlertAndConfirmAnswerThePage() {
		final Boolean[] answers = new Boolean[2];
		// Returning true means Main shows its own dialog; the receiver records the result the
		// dialog confirms.
		assertTrue(chrome.onJsAlert(web, Host.SITE, "alert!", new JsResult(r -> answers[0] = r.getResult())));
		assertEquals("alert!", Host.dialogMessage());
		Host.clickDialog(BUTTON_POSITIVE);
		assertTrue(chrome.onJsConfirm(web, Host.SITE, "sure?", new JsResult(r -> answers[1] = r.getResult())));
		Host.clickDialog(BUTTON_POSITIVE);
		JsResult declined = new JsResult(r -> {});
		assertTrue(chrome.onJsConfirm(web, Host.SITE, "sure?", declined));
		// The negative button cancels the confirm, which the shadow records.
		Host.clickDialog(BUTTON_NEGATIVE);
		assertEquals(true, answers[0]);
		assertEquals(true, answers[1]);
		assertTrue(shadowOf(declined).wasCancelled());
	}

	@Test
	public void fileUploadPicksAnImage() {
		// Starts as Uri.EMPTY, so the final null check proves the cancel delivered a null.
		final Uri[] picked = { Uri.EMPTY };
		Main.ProgressBarWebChromeClient client = (Main.ProgressBarWebChromeClient) chrome;
		// The three-argument form passes the accept type to a chooser that wraps
		// ACTION_GET_CONTENT.
		client.openFileChooser(uri -> picked[0] = uri, "image/*", "");
		IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		// On RESULT_OK the picked content URI reaches the callback.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(image, picked[0]);

		client.openFileChooser(uri -> picked[0] = uri);
		chooser = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);
	}

	@Test
	public void optionsMenuRefreshesGoesHomeAndExits() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		// item02 is enabled only while the WebView can go back, re-checked on every prepare.
		assertFalse(menu.findItem(R.id.item02).isEnabled());
		shadowOf(web).setCanGoBack(true);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.item02).isEnabled());

		main.onOptionsItemSelected(menu.findItem(R.id.item01));
		assertEquals(1, shadowOf(web).getReloadInvocations());
		web.loadUrl("http://localhost:18080/other");
		// After item01 reloaded once, item02 loads the start address again.
		main.onOptionsItemSelected(menu.findItem(R.id.item02));
		assertEquals(Host.SITE, shadowOf(web).getLastLoadedUrl());
		main.onOptionsItemSelected(menu.findItem(R.id.item03));
		// item03 asks before exiting, and the positive button finishes Main.
		assertEquals(main.getString(R.string.exitmsg), Host.dialogMessage());
		Host.clickDialog(BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	String stored(String key) {
		return CommonUtilities.getKeyValue(main, key);
	}

	@Test
	public void pageLanguageIsSetSavedAndKoreanRunsTheBannerCheck() throws Exception {
		// The page's "jp" becomes locale "ja", stored and applied at once, and the top banner
		// stays hidden.
		Host.js(main, "getLanguage", "jp");
		assertEquals("ja", stored("Locale"));
		assertEquals("ja", main.getResources().getConfiguration().locale.getLanguage());
		assertEquals(View.GONE, main.findViewById(R.id.lTopBanner).getVisibility());
		// Clearing the show flag lets the Korean switch prove the check runs again: a progress
		// dialog shows while it is in flight, and the flag reads Y after settle.
		CommonUtilities.setKeyValue(main, "ENDBANNER_POP_SHOW", null);
		Host.js(main, "getLanguage", "kr");
		assertEquals("ko", stored("Locale"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Host.settle();
		assertEquals("Y", stored("ENDBANNER_POP_SHOW"));
	}

	@Test
	public void pageLanguageCodesMapToLocales() throws Exception {
		// Page codes paired with stored values; an unknown code such as "xx" ends up as "fr", like
		// "fren".
		String[][] codes = { { "en", "en" }, { "cn_full", "zh_rtw" }, { "cn", "zh_rcn" }, { "ger", "de" }, { "rus", "ru" }, { "hin", "hi" },
				{ "spa", "es" }, { "fren", "fr" }, { "xx", "fr" } };
		for (String[] code : codes) {
			Host.js(main, "getLanguage", code[0]);
			assertEquals(code[0], code[1], stored("Locale"));
		}
	}

	@Test
	public void bannerCheckStoresTheEndBanner() {
		// Main's ad view reported an ad at start, so the check has run against the server.
		assertEquals("Y", stored("ENDBANNER_POP_SHOW"));
		// Image and link URLs come from the server's banner data.
		assertEquals("http://localhost:18080/files/banner.png", stored("ENDBANNER_POP_IMG"));
		assertEquals("http://localhost:18080/files/event.html", stored("ENDBANNER_POP_LINK"));
		// The check's progress dialog has been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backKeyGoesBackThenShowsTheEndBannerOnceInKorean() throws Exception {
		Host.js(main, "getLanguage", "kr");
		Host.settle();
		// With history, back goes back once; without it, the end banner starts with the stored
		// image URL.
		shadowOf(web).setCanGoBack(true);
		back(main);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		back(main);
		Intent banner = shadowOf(main).getNextStartedActivity();
		assertEquals(PopBannerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("http://localhost:18080/files/banner.png", banner.getStringExtra("imgurl"));
		// A further back at the top shows no banner again, only the exit dialog.
		back(main);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.exitmsg), Host.dialogMessage());
	}

	@Test
	public void backKeyClosesPopupThenVideoThenHistoryThenAsksToExit() {
		openPopup();
		chrome.onShowCustomView(new FrameLayout(main), () -> {});
		shadowOf(web).setCanGoBack(true);
		// Back undoes the innermost layer first: the popup, then the full-screen video, then
		// history, and only then the exit question, which leaves Main running until answered.
		back(main);
		assertPopupClosed();
		assertEquals(View.GONE, main.findViewById(R.id.webviewLayout).getVisibility());
		back(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.webviewLayout).getVisibility());
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		back(main);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		// The end banner is stored, but the locale is not Korean.
		back(main);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.exitmsg), Host.dialogMessage());
		assertFalse(main.isFinishing());
	}

	@Test
	public void endBannerShowsItsImageOpensItsLinkAndClosesToTheExitDialog() throws Exception {
		Host.js(main, "getLanguage", "kr");
		Host.settle();
		// In Korean the exit menu item starts the end banner instead of the exit dialog.
		main.onOptionsItemSelected(new RoboMenu(main).add(0, R.id.item03, 0, "exit"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		PopBannerActivity banner = Robolectric.buildActivity(PopBannerActivity.class, intent).setup().get();
		ImageView image = (ImageView) banner.findViewById(R.id.bannerImg);
		// The image arrives from the server asynchronously, so the loop idles the main looper up
		// to 200 times 50 ms until a drawable appears; 120 is the served image's width.
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(120, image.getDrawable().getIntrinsicWidth());
		image.performClick();
		assertEquals("http://localhost:18080/files/event.html", shadowOf(banner).getNextStartedActivity().getDataString());

		banner.findViewById(R.id.ibBannerClose).performClick();
		Intent toMain = shadowOf(banner).getNextStartedActivity();
		assertTrue(banner.isFinishing());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toMain.getFlags());
		// The started intent is only recorded, not delivered to the existing Main, so onNewIntent
		// is called by hand, and popexit makes Main show the exit dialog.
		main.onNewIntent(toMain);
		assertEquals(main.getString(R.string.exitmsg), Host.dialogMessage());
	}
}
