package com.sylemex.playtv;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.sylemex.module.updater.PackageDATA;
import com.sylemex.module.updater.PackageDownloader;
import com.sylemex.module.updater.PackageUpdater;
import com.sylemex.server.PlayTVServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The update check at start, and the decisions it rests on. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	static final String MARKET = "market://details?id=com.sylemex.playtv";
	PlayTVServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	static String json(String pkg, int version, String market, String old) {
		return String.format("{\"playtv_update\":[{\"packagename\":\"%s\",\"version\":%d,"
				+ "\"apkfileurl\":\"http://localhost:18080/files/playtv.apk\",\"apkmarketurl\":\"%s\",\"oldpackage\":\"%s\"}]}",
				pkg, version, market, old);
	}

	/**
	 * The server must exist, already serving updateJson, before Intro starts, because the update
	 * check runs at start.
	 */
	Intro startWith(String updateJson) throws Exception {
		server = Host.server(updateJson);
		return Host.startIntro();
	}

	@Test
	public void newerVersionOpensTheMarket() throws Exception {
		// Version 2 of the app's own package is expected to count as newer, which brings up the
		// newversion dialog.
		Intro intro = startWith(json("com.sylemex.playtv", 2, MARKET, ""));
		assertEquals(intro.getString(R.string.newversion), Host.dialogMessage());
		Host.clickDialog(BUTTON_POSITIVE);
		IntentForResult market = shadowOf(intro).getNextStartedActivityForResult();
		// A non-empty apkmarketurl makes Yes open the market rather than download the APK.
		assertEquals(MARKET, market.intent.getDataString());
		// Coming back from the market without an update closes the app.
		intro.onActivityResult(market.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void noClosesTheApp() throws Exception {
		Intro intro = startWith(json("com.sylemex.playtv", 2, MARKET, ""));
		// No closes the app and starts nothing.
		Host.clickDialog(BUTTON_NEGATIVE);
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// Both download tests report external storage as mounted before Intro starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty market URL makes Yes start PackageDownloader instead of the market.
		Intro intro = startWith(json("com.sylemex.playtv", 2, "", ""));
		Host.clickDialog(BUTTON_POSITIVE);
		IntentForResult download = shadowOf(intro).getNextStartedActivityForResult();
		PackageDownloader downloader = Robolectric.buildActivity(PackageDownloader.class, download.intent).setup().get();
		// Waits at most about 10 seconds, idling the main looper on each pass so work posted to it
		// can run, until the downloader finishes.
		for (int i = 0; i < 200 && !downloader.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowActivity shadow = shadowOf(downloader);
		assertEquals(downloader.RESULT_OK, shadow.getResultCode());
		String path = shadow.getResultIntent().getStringExtra("apkDownloadPath");
		assertEquals("PlayTV placeholder package\n", new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));

		// Passing the downloader's own result back to Intro must start an install intent for the
		// downloaded file.
		intro.onActivityResult(download.requestCode, shadow.getResultCode(), shadow.getResultIntent());
		IntentForResult install = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals(path, install.intent.getData().getPath());
		// Returning from the install without updating closes the app.
		intro.onActivityResult(install.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void otherPackageDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intro intro = startWith(json("com.sylemex.playtv2", 1, "", ""));
		// A package name other than the app's own brings up the newpackage dialog rather than
		// newversion.
		assertEquals(intro.getString(R.string.newpackage), Host.dialogMessage());
		Host.clickDialog(BUTTON_POSITIVE);
		IntentForResult download = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(PackageDownloader.class.getName(), download.intent.getComponent().getClassName());
		assertEquals("com.sylemex.playtv2", download.intent.getStringExtra("packageName"));
		// Skips a real download by handing Intro a made-up successful result with a download path.
		intro.onActivityResult(download.requestCode, intro.packageUpdater.RESULT_OK, new Intent().putExtra("apkDownloadPath", "/sdcard/playtv.apk"));
		IntentForResult install = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals("/sdcard/playtv.apk", install.intent.getData().getPath());
		// The new package is not installed on return, so the app closes.
		intro.onActivityResult(install.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(intro.isFinishing());
	}

	/**
	 * Registers the package with the shadow PackageManager, so Intro sees it as installed with
	 * this versionCode.
	 */
	static void install(String pkg, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = version;
		info.versionName = "v" + version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = "PlayTV";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void newestPackageBesideAnOldOneAsksToDeleteIt() throws Exception {
		install("com.sylemex.playtv2", 5);
		install("com.sylemex.playtv.old", 1);
		// The newest package, already installed at the offered version 5, together with an
		// installed oldpackage, brings up the deletever dialog.
		Intro intro = startWith(json("com.sylemex.playtv2", 5, MARKET, "com.sylemex.playtv.old"));
		assertEquals(intro.getString(R.string.deletever), Host.dialogMessage());
		Host.clickDialog(BUTTON_POSITIVE);
		IntentForResult delete = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
		// Yes asks to uninstall the package named by oldpackage.
		assertEquals("package:com.sylemex.playtv.old", delete.intent.getDataString());
	}

	@Test
	public void noNetworkShowsTheNetworkDialog() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network means offline, which must stop Intro before any update check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// No server is started here, so the server field stays null for @After.
		Intro intro = Host.startIntro();
		assertEquals(intro.getString(R.string.networkcheck), Host.dialogMessage());
		Host.clickDialog(BUTTON_POSITIVE);
		// OK on the network dialog closes the app.
		assertTrue(intro.isFinishing());
	}

	@Test
	public void currentVersionOrBadJsonGoesOnToMain() throws Exception {
		// Both a null JSON and a non-JSON body must go straight on to Main without any dialog.
		for (String updateJson : new String[] { null, "<html>down for maintenance</html>" }) {
			Intro intro = startWith(updateJson);
			assertEquals(Main.class.getName(), Host.awaitStarted(intro).getComponent().getClassName());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// Each pass creates a new server, so each one is stopped inside the loop. Setting the
			// field to null afterwards keeps @After from stopping the last one again.
			server.stop();
		}
		server = null;
	}

	@Test
	public void parsesTheUpdateJson() {
		PackageDATA data = PackageUpdater.getPackageDataFromJsonText("playtv_update", json("com.sylemex.playtv", 7, MARKET, "old.pkg"));
		assertEquals("com.sylemex.playtv", data.getPACKAGENAME());
		assertEquals(7, data.getVERSION());
		assertEquals(MARKET, data.getAPKMARKETURL());
		assertEquals("http://localhost:18080/files/playtv.apk", data.getAPKFILEURL());
		// The old package names come back as an iterator; next() gives the first, and here only,
		// name.
		assertEquals("old.pkg", data.getOLDPACKAGENAME().next());
		// An entry missing its other fields parses to null.
		assertNull(PackageUpdater.getPackageDataFromJsonText("playtv_update", "{\"playtv_update\":[{\"packagename\":\"a\"}]}"));
		// A header name that is not in the text also gives null.
		assertNull(PackageUpdater.getPackageDataFromJsonText("other_header", json("a", 1, "", "")));
	}
}
