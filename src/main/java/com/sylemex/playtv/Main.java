/*
 * Shows a web site inside myWebView and bridges it to the device. onCreate sets up image loading,
 * cookies and the ad banner. onWebDisplay then attaches MyWebViewClient, which routes URL schemes
 * and shows network errors, and ProgressBarWebChromeClient, which handles progress, full-screen
 * video, pop-up windows, JavaScript dialogs and file upload. It also exposes a JavaScriptInterface
 * named "Android" to the page. The flags bOpenPopupWindow and bShowCustomView record which overlay
 * is open, and onKeyDown reads them: it closes an overlay first, then walks page history, then
 * offers an end banner or an exit dialog. A language chosen by the page is saved under "Locale",
 * and setLanguageBanner uses it to decide whether the top banner is checked or hidden.
 */
package com.sylemex.playtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylemex.module.ad.BannerChkTask;
import com.sylemex.module.common.CommonUtilities;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;

/**
 * The activity also serves as the ad listener, so every received ad starts a new banner check in
 * onReceiveAd.
 */
public class Main extends Activity implements AdListener {
	private static final String TAG = "###" + Main.class.getSimpleName() + "###";

    private String APP_TITLE;
    /**
     * Set from R.string.app_site in onCreate. It is also the reference host in isAppSitePage, so
     * changing it changes which pages may call the guarded bridge methods.
     */
    private String DEFAULT_URL;
    /**
     * Always starts with '?' and is appended to DEFAULT_URL. For example, a resource value of
     * "a=1" gives "?a=1" after the site address.
     */
    private String DEFAULT_PARAM;
    private String CS_TEL;
    /**
     * Platform text clipboard used by the page's ClipBoardText call; ClipBoardText reports a null
     * value with a toast instead of copying.
     */
    public ClipboardManager clipboard;
    
    /**
     * context and activity both point to this activity from onCreate until onDestroy clears them.
     * Callbacks that arrive after onDestroy see null here.
     */
    private Context context;
    private Activity activity;
    
    public ImageButton btnSecondWebviewClose;
    /**
     * Region that holds myWebView2. onCreateWindow makes it visible, and ClearPopupWindow and
     * onCloseWindow hide it again.
     */
    public FrameLayout frmlayoutSecondWebview;
    
	/**
	 * Looked up lazily in onShowCustomView and reset to null in closeCustomView. While a video
	 * view is on screen, both this field and innerView are non-null.
	 */
	public FrameLayout customViewContainer;
	/** View object for Video players. */
	public View innerView;
    /**
     * Hidden while a video is full screen and shown again on close. Its first lookup happens in
     * onShowCustomView, so it stays null until a video has been shown.
     */
    public LinearLayout webViewContainer;
	/**
	 * Callback from the latest onShowCustomView; closeCustomView calls it to tell the WebView its
	 * video view has been removed.
	 */
	public WebChromeClient.CustomViewCallback customViewCallback;
	
	public BroadcastReceiver incomingReceiver = null;
	/**
	 * Replaced by a new builder on every showAlertDialog call from the page.
	 */
	public AlertDialog.Builder showAlertDialog;

	private ProgressBar myPbar;
	private WebView myWebView;
	private WebView myWebView2;
    private CookieManager cookieManager;
    
    /**
     * Cleared when a video goes full screen and set again in closeCustomView.
     */
    public boolean isOptionMenuEnable = true;
    /**
     * True while a full-screen video view is shown; onKeyDown checks it to let the back key close
     * the video before doing anything else.
     */
    public boolean bShowCustomView = false;
    /**
     * True while a pop-up window is open. It has priority over bShowCustomView in onKeyDown and is
     * cleared by the close button and the back key.
     */
    public boolean bOpenPopupWindow = false;
    
    /**
     * onActivityResult tells file-chooser results apart from camera results by these request
     * codes, so the codes must stay distinct.
     */
    private static final int CAMERAREQUEST_RESULTCODE  = 1888;
    private static final int FILECHOOSER_RESULTCODE    = 2888;
    private static final int CAMERA_REQUEST		       = 3888;
    /**
     * Upload callback kept between openFileChooser and onActivityResult. On a successful result it
     * receives the chosen URI and is then set to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Checked in the camera branch of onActivityResult; if it is null, that branch returns before
     * the photo is inserted.
     */
    private Uri mCapturedImageURI = null;
    private boolean boolFileChooser = false;

    ImageLoaderConfiguration config;
    /**
     * Process-wide loader. It is initialised once in onCreate with config and destroyed in
     * onDestroy.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    
	/**
	 * Becomes true once the end banner has been launched, or once the pop banner sends back
	 * "popexit". After that the back key and the exit menu item show the exit dialog instead of
	 * the banner.
	 */
	boolean bPopBanner = false;
	
	/** Admob Banner*/
    AdView adView;
    LinearLayout lTopBanner;
    ImageView ivTopBanner;
    
    /** Camera Image */
    private File photo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the platform rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set before onWebDisplay runs, because the chrome client built there creates its
        // ProgressDialog from activity when it is constructed.
        context = this;
        activity = this;

		/** UniversalImageLoader*/
        config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.memoryCache(new WeakMemoryCache())
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
        
		// Initialize ImageLoader with configuration. Do it once.
		imageLoader.init(config);
		
        clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
        // Keeps the display awake while this window is showing; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The hardware-acceleration window flag only exists from Honeycomb on, so older devices
        // skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        APP_TITLE = getString(R.string.app_name);
        DEFAULT_URL = getString(R.string.app_site);
        DEFAULT_PARAM = "?"+getString(R.string.app_site_param);
        
        // The sync manager has to exist before getInstance is called, here and later in onResume,
        // onPause and onPageFinished.
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();
        // The layout must be inflated before the findViewById lookups below; otherwise they return
        // null.
        setContentView(R.layout.main);
        
        myPbar = (ProgressBar) findViewById(R.id.progressBar1);
        myWebView = (WebView) findViewById(R.id.webView1);
        myWebView2 = (WebView) findViewById(R.id.webView2);

        // Needs myWebView, myWebView2 and myPbar already found. It also starts the first page
        // load.
        onWebDisplay();
        
		frmlayoutSecondWebview = (FrameLayout) findViewById(R.id.frmlayoutSecondWebviewRegion);
        btnSecondWebviewClose = (ImageButton) findViewById(R.id.btnSecondWebviewClose);
    	// The close button does the same as the back key while a pop-up is open: it destroys the
    	// child views and clears the flag.
    	btnSecondWebviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		ClearPopupWindow();
        		bOpenPopupWindow = false;
            }   
        });
        
        /** Admob Ad settings */
        adView = (AdView)this.findViewById(R.id.adView);
        // The listener is attached before loadAd so that onReceiveAd fires for this first request.
        adView.setAdListener(this);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        lTopBanner = (LinearLayout) this.findViewById(R.id.lTopBanner);
        ivTopBanner = (ImageView) this.findViewById(R.id.ivTopBanner);
    }
    
    /**
     * Returns true if Wi-Fi is reported connected; otherwise it returns true if mobile or WiMAX is
     * reported connected, and false if none is. Both places that start BannerChkTask check it
     * first.
     */
    public boolean networkCheck()
    {
    	boolean bNetWork = false;

    	if(CommonUtilities.checkNetwork(context, ConnectivityManager.TYPE_WIFI)) {
     		bNetWork = true;
    	}
    	else {
	    	if(	CommonUtilities.checkNetwork(context, ConnectivityManager.TYPE_MOBILE) ||
	    		CommonUtilities.checkNetwork(context, ConnectivityManager.TYPE_WIMAX) ) {
	    		bNetWork = true;
	    	}
	    	else {
	    		bNetWork = false;
	    	}
    	}

    	return bNetWork;
    }

    /** Google Analytics */
	@Override
	protected void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop so analytics sees matching start and stop calls for
	  // each visible period.
	  EasyTracker.getInstance(this).activityStart(this);
	}

    /** Google Analytics */
	@Override
	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}

    /**
     * Sets the JVM default locale and updates the base context resources. Only strings looked up
     * afterwards change; text already shown keeps its old language.
     */
    public void setLocale(String language){
        // Built from a language code alone, so the locale has no country. For example, "ko" gives
        // Korean with an empty country.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    
    public void ClearPopupWindow()
    {
    	// Walks children from the last index down, because removeView shifts every later child's
    	// index and a forward loop would skip views.
    	for(int i = myWebView2.getChildCount() - 1; i >= 0; i--) {
    		try {
				// A child that is not a WebView throws ClassCastException and is left in place;
				// every WebView child is stopped, removed and destroyed.
				WebView wv = (WebView) myWebView2.getChildAt(i);
		        wv.stopLoading();
		        myWebView2.removeView(wv);
		        wv.destroy();
    		}
    		catch(ClassCastException e) {

    		}
		}

		/** Webview pop window and hidden */
		frmlayoutSecondWebview.setVisibility(View.GONE);
    }
    
	@Override
	protected void onUserLeaveHint() {
		// Leaving the app, for example with the home key, closes any full-screen video so the page
		// comes back in portrait.
		super.onUserLeaveHint();
		closeCustomView();
	}

	public void closeCustomView()
	{
		// Does nothing unless a video view is open, so calling it twice, or from both
		// onHideCustomView and the back key, is harmless.
		if (customViewContainer != null && innerView != null){
			// Undoes the sensor orientation set in onShowCustomView by locking the screen back to
			// portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			/** Full Screen off */
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isOptionMenuEnable = true;
			
			innerView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.GONE);
			customViewContainer.removeView(innerView);
			// Clearing innerView lets onShowCustomView accept the next video; while it is
			// non-null, new videos are refused.
			innerView = null;
			// Tells the WebView its custom view has been removed, after the view has been detached
			// from the container.
			customViewCallback.onCustomViewHidden();
			
			/** Webview Shown. */
			webViewContainer.setVisibility(View.VISIBLE);
        
			// The container is looked up again the next time a video is shown.
			customViewContainer = null;
			bShowCustomView = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is torn down before super.onDestroy, while the view hierarchy still exists.
		if(adView != null)
		{
			/** Admob Ad Destroy */
			adView.removeAllViews();
			adView.destroy();
		}
			
		super.onDestroy();

		/** Screen On false */
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/** Imageloader Destroy */
		if(imageLoader != null)
			imageLoader.destroy();
		
        // Cleared last so nothing in this method needs them after they are gone.
        context = null;
        activity = null;
	}
	
    public void onWebDisplay()
    {
        final JavaScriptInterface javaScriptInterface = new JavaScriptInterface();
        // Extends MyWebViewClient so that scheme routing stays in force while adding URL tracking,
        // cookie sync and the error dialog.
        WebViewClient webViewClient = new MyWebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records each new page address in the bridge, so its host check follows every
				// navigation.
				javaScriptInterface.setPageUrl(url);
		        super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
		        // Writes the cookies from the finished page to storage.
		        CookieSyncManager.getInstance().sync();
			}
			
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("test", "error code :" + errorCode);

        		String title = getString(R.string.networkerror);
        		String desc = getString(R.string.networkcheck);

                switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
                case WebViewClient.ERROR_BAD_URL: // 잘못된 URL
                case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
                    desc = getString(R.string.networkcheck);
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake수행 실패
                case WebViewClient.ERROR_FILE: // 일반 파일 오류
                case WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을 찾을 수 없습니다
                case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
                case WebViewClient.ERROR_IO: // 서버에서 읽거나 서버로 쓰기 실패
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
                case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
                case WebViewClient.ERROR_TIMEOUT: // 연결 시간 초과
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
                case WebViewClient.ERROR_UNKNOWN: // 일반 오류
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지않는 인증 체계
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // URI가 지원되지 않는 방식
                    AlertDialog.Builder JsAlert = new AlertDialog.Builder(Main.this);
                	JsAlert.setTitle(title).setMessage(desc).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
                        @Override 
                        public void onClick(DialogInterface dialog, int whichButton) { 
                        	
                        } 
                    }).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() { 
                        @Override 
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	finish();
                        } 
                    }).show();
                	
                    break;
                }
            }
		};

		myWebView.setWebViewClient(webViewClient);
		/** Network is reported as available by default */
		myWebView.setNetworkAvailable(true);
		   
		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		// One chrome client instance handles the main view, and onCreateWindow passes the same
		// instance to every pop-up.
		myWebView.setWebChromeClient(new ProgressBarWebChromeClient());
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// Together with setSupportMultipleWindows, this makes window.open and target links reach
		// onCreateWindow instead of loading in place.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setSupportMultipleWindows(true);
		// Every load goes to the network and the cache is not used.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Replaces the whole user agent string with this fixed token, so the server never sees the
		// default browser string.
		webSettings.setUserAgentString("sylemex");
        // The page calls these methods as window.Android.name(...). Each WebView gets its own
        // interface instance.
        myWebView.addJavascriptInterface(javaScriptInterface, "Android");

        // The first load uses the site address plus the query string, for example the app_site
        // value followed by "?a=1".
        myWebView.loadUrl(DEFAULT_URL+DEFAULT_PARAM);
		// Blanks the view so nothing old is drawn before the first page paints.
		myWebView.clearView();
    }
	

    /**
     * The type chooses the buttons. "exit" gives an exit button that finishes the activity plus a
     * cancel button. "tel" gives a call button that places an ACTION_CALL to CS_TEL. Any other
     * type gives only cancel. All variants are non-cancelable, so the back key cannot dismiss
     * them.
     */
    @SuppressWarnings("null")
	public void JsAlert(String title,String msg,String type)
    {
    	AlertDialog.Builder JsAlert = new AlertDialog.Builder(this);
    	if(type == "exit") { 
    		JsAlert.setTitle(title).setMessage(msg).setIcon(R.drawable.icon).setCancelable(false).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() { 
                @Override 
                	public void onClick(DialogInterface dialog, int whichButton) { 
                		finish(); 
                	} 
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) { 
        
                } 
            }).show(); 
        
        } 
    	else if(type == "tel") { 
        	JsAlert.setTitle(title).setMessage(msg).setIcon(R.drawable.icon).setCancelable(false).setPositiveButton("통화", new DialogInterface.OnClickListener() { 
                @Override 
                public void onClick(DialogInterface dialog, int whichButton) {                 
                    Intent intent_tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+CS_TEL.toString()));
                    startActivity(intent_tel); 
                    } 
            }).setNegativeButton(R.string.cancel, null).show(); 
        } 
    	else { 
            JsAlert.setTitle(title).setMessage(msg).setIcon(R.drawable.icon).setCancelable(false).setNegativeButton(R.string.cancel, null).show(); 
        } 
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri result = null;

		// Any result other than OK, including the user backing out, hands null to the upload
		// callback so the page is told nothing was chosen.
		if (resultCode !=  RESULT_OK) {
			mUploadMessage.onReceiveValue(null);
		} 
		else {
			// For the file chooser, the callback receives the URI of the picked item from the
			// returned intent.
			if(requestCode == FILECHOOSER_RESULTCODE) {
				result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				Log.d("androidruntime", "url: " + result.toString()); 
			}
			else if(requestCode == CAMERAREQUEST_RESULTCODE){
				if (mCapturedImageURI == null) {
					Log.d("androidruntime", "no mCapturedImageURI");
					return ;
				}

				getContentResolver().notifyChange(mCapturedImageURI, null);
				
				/** Device Gallery Insertion. */
				try {
	               Uri insertImage =Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo.getAbsolutePath(), null, null));
	            }
	            catch (FileNotFoundException e) {
	                e.printStackTrace();
	            }

				// The file reference is cleared so the next capture starts fresh.
				photo = null;
			}
			
			// The callback fires exactly once per successful request and is then dropped.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

    /**
     * Returns "" for null input. If the base64_use flag resource is set, the text is Base64
     * encoded and then made URL-safe with '+' to '-', '/' to '_' and '=' to ','. Otherwise the
     * text is returned unchanged.
     */
    public String Base64Encoding(String text)
    {
    	String result_encrypt = "";
    	
    	if( text == null ) {
    		result_encrypt = "";
    	}
    	else {
    		boolean base64_use = CommonUtilities.isStringResource(context, R.string.base64_use);

    		if(base64_use) {
	    		try {
	    			// Uses the platform default charset and commons-codec's unchunked encoder, so
	    			// the output has no line breaks.
	    			result_encrypt = new String(Base64.encodeBase64(text.getBytes()));
	    			
	    			// For example, "ab?" encodes to "YWI/" and becomes "YWI_", and "a" encodes to
	    			// "YQ==" and becomes "YQ,,".
	    			result_encrypt = result_encrypt.replace('+', '-');
	    			result_encrypt = result_encrypt.replace('/', '_');
	    			result_encrypt = result_encrypt.replace('=', ',');
	    		}
	    		catch(Exception e) {
					// Any failure gives "", the same as null input.
					result_encrypt = "";
				}
    		}
    		else {
    			result_encrypt = text;
    		}
    	}

		return result_encrypt;
    }
    
	/**
	 * The object the page reaches as "Android". Device-data and browser methods check
	 * isAppSitePage first, so they only answer pages whose host matches DEFAULT_URL.
	 */
	private class JavaScriptInterface {
		/**
		 * Written from onPageStarted on the UI thread and read on the thread where bridge calls
		 * arrive, so volatile keeps the latest address visible.
		 */
		private volatile String pageUrl;

		void setPageUrl(String url) {
			pageUrl = url;
		}

		/**
		 * Compares only hosts, ignoring case, scheme, port and path. Hosts that differ only in
		 * letter case match; a subdomain of the site host does not. Before any page has started,
		 * pageUrl is null and the result is false.
		 */
		private boolean isAppSitePage() {
			String url = pageUrl;
			if (url == null || DEFAULT_URL == null) {
				return false;
			}
			String host = Uri.parse(url).getHost();
			String siteHost = Uri.parse(DEFAULT_URL).getHost();
			return host != null && host.equalsIgnoreCase(siteHost);
		}

		public void showToast(String toast) {
			// Short toast; showToastL below is the same with the long duration.
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		public void showToastL(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
		}

		/**
		 * Shows a non-cancelable dialog with one close button and keeps the builder in the
		 * showAlertDialog field.
		 */
		public void showAlertDialog(String title, String msg) {
			showAlertDialog = new AlertDialog.Builder(context);
			showAlertDialog.setTitle(title).setMessage(msg).setIcon(R.drawable.icon).setCancelable(false).setNegativeButton("닫기", null).create();
			showAlertDialog.show();
		}
		
		/** Called from JavaScript to switch the app language. */
		public void getLanguage(String strLan) {
			
			// Unknown codes match no branch and change nothing, neither the locale nor the saved
			// value.
			Log.i("mytag", "strLan :: "+strLan);
			
			// In every branch the code is saved before setLanguageBanner runs, because
			// setLanguageBanner reads the saved "Locale" value. Only "kr" passes false, which lets
			// a banner check start.
			if("en".equals(strLan)) {
				setLocale("en");
				CommonUtilities.setKeyValue(context, "Locale", "en");
				setLanguageBanner(true);
			}
			else if("kr".equals(strLan)) {
				setLocale("ko");
				CommonUtilities.setKeyValue(context, "Locale", "ko");
				setLanguageBanner(false);
			}
			else if("jp".equals(strLan)) {
				setLocale("ja");
				CommonUtilities.setKeyValue(context, "Locale", "ja");
				setLanguageBanner(true);
			}
			else if("cn_full".equals(strLan)) {
    			// Both Chinese codes set the configuration locale directly and save "zh_rtw" or
    			// "zh_rcn". Locale.setDefault is not changed for them.
    			Configuration c = new Configuration();
    			c.locale = Locale.TRADITIONAL_CHINESE;
    			getBaseContext().getResources().updateConfiguration(c, getBaseContext().getResources().getDisplayMetrics());
    			CommonUtilities.setKeyValue(context, "Locale", "zh_rtw");
    			setLanguageBanner(true);
			}
			else if("cn".equals(strLan)) {
    			Configuration c = new Configuration();
    			c.locale = Locale.SIMPLIFIED_CHINESE;
    			getBaseContext().getResources().updateConfiguration(c, getBaseContext().getResources().getDisplayMetrics());
    			CommonUtilities.setKeyValue(context, "Locale", "zh_rcn");
    			setLanguageBanner(true);
			}
			else if("ger".equals(strLan)) {
				setLocale("de");
				CommonUtilities.setKeyValue(context, "Locale", "de");
				setLanguageBanner(true);
			}
			else if("rus".equals(strLan)) {
				setLocale("ru");
				CommonUtilities.setKeyValue(context, "Locale", "ru");
				setLanguageBanner(true);
			}
			else if("hin".equals(strLan)) {
				setLocale("hi");
				CommonUtilities.setKeyValue(context, "Locale", "hi");
				setLanguageBanner(true);
			}
			else if("spa".equals(strLan)) {
				setLocale("es");
				CommonUtilities.setKeyValue(context, "Locale", "es");
				setLanguageBanner(true);
			}
			else if("fren".equals(strLan)) {
				setLocale("fr");
				CommonUtilities.setKeyValue(context, "Locale", "fr");
				setLanguageBanner(true);
			}
		}

		/**
		 * Returns "" unless the current page is on the site host. Any exception, including a null
		 * line number, also gives "". Otherwise the cleaned number goes through Base64Encoding.
		 */
		public String PhoneNumber() {
			String data = "";
			String result_encrypt = "";
			
			if(!isAppSitePage()) {
				return result_encrypt;
			}
			
			try {
				TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				data = telManager.getLine1Number().toString();
				
				// Replace the country code prefix with a leading 0
				if(data.startsWith("+82")) {
					data = "0" + data.substring(3);
				}
				else if(data.startsWith("82")) {
					data = "0" + data.substring(2);
				}
				
				data = data.replace(" ", "");
				data = data.replace("-", "");
			}
			catch(Exception e) {
				return result_encrypt;
			}

			result_encrypt = Base64Encoding(data);
			
			return result_encrypt;
		}
		
		/**
		 * Returns the operator name, shortened to a two-letter code when it begins with a listed
		 * prefix; both "KT" and "oll" give "KT". Other names pass through whole. Failures or other
		 * hosts give "".
		 */
		public String PhoneNetworkName() {
			String data = "";
			String result_encrypt = "";
			if(!isAppSitePage()) {
				return result_encrypt;
			}
			try {
				TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				data = telManager.getNetworkOperatorName();
				
				if(data.startsWith("SK")) {
					data = "SK";
				}
				else if(data.startsWith("LG")) {
					data = "LG";
				}
				else if(data.startsWith("KT") || data.startsWith("oll")) {
					data = "KT";
				}
			}
			catch(Exception e) {
				return result_encrypt;
			}

			result_encrypt = Base64Encoding(data);

			return result_encrypt;
		}
	
		/**
		 * Returns the numeric operator code from TelephonyManager, encoded the same way. It is
		 * empty for pages off the site host or when lookup fails.
		 */
		public String PhoneNetworkCode() {
			String data = "";
			String result_encrypt = "";
			if(!isAppSitePage()) {
				return result_encrypt;
			}

			try {
				TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				data = telManager.getNetworkOperator();
			}
			catch(Exception e) {
				return result_encrypt;
			}

			result_encrypt = Base64Encoding(data);

			return result_encrypt;
		}

		/**
		 * Not limited to the site host. Falls back to "1.0.0" if package info cannot be read.
		 */
		public String AppVersion() {
			String version = "1.0.0";
	        
			try {
		    	PackageInfo packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    	version = packageinfo.versionName;
		    } catch (NameNotFoundException e) {}

		    return version;
		}

		public String AppModelName() {
		    return android.os.Build.MODEL;
		}

		/**
		 * Returns "" if this package's own info cannot be found.
		 */
		public String AppPackageName() {
			String package_name = "";
			
			try {
				package_name = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		    } catch (NameNotFoundException e) { }

		    return package_name;
		}

		/**
		 * Only pages on the site host may use it. Any URL is handed to ACTION_VIEW, and true means
		 * the activity was started.
		 */
		public boolean OpenBrowser( String url ) {
			if(!isAppSitePage()) {
				return false;
			}
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(url));
    		
    		startActivity(intent);
    		return true;
    	}
		
		/**
		 * Returns false with a toast when the clipboard is null or the text is null or empty.
		 * Otherwise it copies the text and returns true.
		 */
		public boolean ClipBoardText(String clipText )
		{
			boolean ret = false;

			if(clipboard == null)
			{
				Toast.makeText(context, "클립보드 객체를 확인할 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else if(clipText == null || clipText.length() == 0)
			{
				Toast.makeText(context, "복사할 내용이 없습니다.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				
				clipboard.setText(clipText);
				ret = true;
			}
			
			return ret;
    	}
		
	}

	/**
	 * Checks run in order: store, streaming and chat-link schemes, then media extensions, then
	 * tel:. Returning true stops the WebView from loading the URL, and anything unmatched goes to
	 * super, which lets the WebView load it.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// marketLaunch
			if (url.startsWith("market://")) {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse(url));
				try {
					// A missing store handler is ignored, but the URL is still consumed so the
					// WebView never tries to load it.
					startActivity(marketLaunch);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			// 스트리밍
			if (url.startsWith("rtsp://")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			// 카카오톡
			if (url.startsWith("kakaolink://")) {
				PackageManager packageManager = getPackageManager();
				// The link opens only if the package named here is installed;
				// NameNotFoundException becomes a toast asking for it.
				try {
					packageManager.getApplicationInfo("com.kakao.talk", PackageManager.GET_META_DATA);
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse(url));
					startActivity(marketLaunch);
				} catch (NameNotFoundException e) {
					Toast.makeText(Main.this.getApplicationContext(), 
							"카카오톡 프로그램이 깔려 있어야 사용 가능합니다.", Toast.LENGTH_LONG).show();
				}
				return true;
			}
	    	
	    	// 음악
	    	if(url.endsWith(".mp3") || url.endsWith(".m4a") )
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.parse(url), "audio/*");
	    		startActivity(intent);
	    		return true;
	    	}
	    	else if(url.endsWith(".mp4") || url.endsWith(".3gp"))
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.parse(url), "video/*");
	    		startActivity(intent);
	    		return true;
	    	}
	    	else if(url.contains(".mp4") || url.contains(".avi") || 
	    			url.contains(".mkv") || url.contains(".3gp") || 
	    			url.contains(".flv") || url.contains(".wmv") || 
	    			url.contains(".mpeg") || url.contains(".mov") ) 
	    	{
	    		
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse(url));
	    		startActivity(intent);
	    		return true;
	    	}

			// 전화번호
			if(url.startsWith("tel:" ))
	    	{
	    		// ACTION_DIAL opens the dialer with the number filled in; no call is placed
	    		// without the user.
	    		Intent intent_tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

	    		startActivity(intent_tel);
	    		return true;
	    	}

	        return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	/** Handles page progress, full screen video, pop-up windows and JavaScript dialogs */
	public class ProgressBarWebChromeClient extends WebChromeClient {
    	private View videoProgressView;
    	/**
    	 * Built when the client is constructed and needs activity, which onCreate sets before
    	 * onWebDisplay runs.
    	 */
    	ProgressDialog dialog = new ProgressDialog(activity);
    	FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(
			    FrameLayout.LayoutParams.WRAP_CONTENT,
			    FrameLayout.LayoutParams.WRAP_CONTENT,
			    Gravity.CENTER);
    	
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only FrameLayout video views are handled. If a video is already shown, the new one
			// is turned down at once through its own callback.
			if (view instanceof FrameLayout) {
				if (innerView != null) {
					callback.onCustomViewHidden();
					return;
				}
	
				/** Full Screen mode */
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				isOptionMenuEnable = false;
				
				/** Webview Dismiss */
				if (webViewContainer == null) {
					webViewContainer = (LinearLayout) findViewById(R.id.webviewLayout);
				}
				webViewContainer.setVisibility(View.GONE);
				
		        if (customViewContainer == null) {
		        	customViewContainer = (FrameLayout) findViewById(R.id.main_contents_framelayout);
		        }
	
		        innerView = view;
		        
		        // Centres the video view, wrapped to its own size, over the hidden web content.
		        customViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
		        customViewCallback = callback;
	
		        customViewContainer.setVisibility(View.VISIBLE);
		        bShowCustomView = true;
			}
	    }

		@Override
		public View getVideoLoadingProgressView() {
	        // Inflated on first request and reused for every later video.
	        if (videoProgressView == null) {
	            LayoutInflater inflater = LayoutInflater.from(context);
	            videoProgressView = inflater.inflate(R.layout.progress_dialog, null);
	        }
	        return videoProgressView;
	    }

		@Override
		public void onHideCustomView() {
			closeCustomView();
		}

		/** Opens pop-up windows in a child WebView shown over the main one. */
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Builds a child WebView for the pop-up with the main view's settings plus zoom. It
			// adds the child to myWebView2, hands it to the WebView through the transport message
			// and shows the pop-up region.
			WebView childView = new WebView(Main.this);
			childView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// Taking focus on tap lets text fields in the pop-up receive the keyboard.
						// Returning false lets the WebView still handle the touch.
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});
			
			WebSettings webSettings = childView.getSettings();
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLightTouchEnabled(true);
			webSettings.setPluginState(PluginState.ON);
			webSettings.setSupportMultipleWindows(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			// Starts zoomed out in overview mode with built-in zoom controls, so wide pop-ups fit
			// the screen.
			webSettings.setDefaultZoom(ZoomDensity.FAR);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setBuiltInZoomControls(true);

			// A separate bridge instance, so its host check uses the child's own page address.
			final JavaScriptInterface childInterface = new JavaScriptInterface();
			childView.addJavascriptInterface(childInterface, "Android");
			
			childView.setNetworkAvailable(true);
			childView.setVerticalScrollBarEnabled(false);
			childView.setHorizontalScrollBarEnabled(false);
			// Sharing this client means nested pop-ups also come through onCreateWindow and drive
			// the same progress bar.
			childView.setWebChromeClient(this);
			childView.setWebViewClient(new WebViewClient() 
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// http and https links stay in the pop-up; other schemes go to an external
					// app, and a missing handler is ignored.
					if(url.startsWith("http://") || url.startsWith("https://")) {
						view.loadUrl(url);
					}
					else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						try {
							view.getContext().startActivity(intent);
						}
						catch(ActivityNotFoundException e) {
						}
					}
					
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					childInterface.setPageUrl(url);
			        super.onPageStarted(view, url, favicon);
				}
	
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
			childView.clearView();
			myWebView2.addView(childView);
			myWebView2.clearView();

		    // The transport must hold the child view before sendToTarget; the WebView then loads
		    // the pop-up's content into it.
		    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		    transport.setWebView(childView);
		    resultMsg.sendToTarget();
		    
			/** Webview pop window and shown */
			frmlayoutSecondWebview.setVisibility(View.VISIBLE);
			bOpenPopupWindow = true;

			return true;
		}
		
		@Override
		public void onCloseWindow(WebView window) {
		    super.onCloseWindow(window);
		    
	    	// Runs when the pop-up page closes itself. The child is removed and destroyed only
	    	// while myWebView2 still has children.
	    	window.stopLoading();
			if(myWebView2.getChildCount() > 0) {
				myWebView2.removeView(window);
				window.destroy();
			}
			frmlayoutSecondWebview.setVisibility(View.GONE);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar shows while progress is below 100 and is hidden at exactly 100.
			if (newProgress < 100) {
				myPbar.setVisibility(View.VISIBLE);
			} else if (newProgress == 100) {
				myPbar.setVisibility(View.GONE);
			}
			myPbar.setProgress(newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
		{
			// Shows a native non-cancelable dialog. Returning true tells the WebView the app
			// handles the alert, which is released only when OK calls confirm.
			AlertDialog.Builder JsAlert = new AlertDialog.Builder(context);
			JsAlert.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.setCancelable(false)
				.create()
				.show();
			
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder JsAlert = new AlertDialog.Builder(context);
			// OK calls confirm and Cancel calls cancel, so the page's confirm() returns true or
			// false. The dialog is non-cancelable, so one of the two always runs.
			JsAlert.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			
			return true;
		}
		
		// File upload from a web page: opens an image picker
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);

			i.addCategory(Intent.CATEGORY_OPENABLE);
			 
			i.setType("image/*");

			// The request code sends the result to the file-chooser branch of onActivityResult.
			startActivityForResult(Intent.createChooser(i, "Escoger Archivo"), FILECHOOSER_RESULTCODE);
		}
		
		/**
		 * The one-argument and three-argument forms both pass on to the two-argument form with an
		 * empty accept type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		 }
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
		{
			openFileChooser(uploadMsg, "");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cookie syncing runs only while the activity is in the foreground, and onPause stops it.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}
	
	/** Handles the exit request sent back from the pop banner. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    CommonUtilities.d(TAG, "onNewIntent");
	    
	    // When the pop banner returns with "popexit", the banner counts as shown and a back press
	    // is replayed. With no overlay and no history, that replay ends in the exit dialog.
	    if(intent.getBooleanExtra("popexit", false) == true){
   			bPopBanner = true;
   			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
   		}
	}
	
	/** Back key handling */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Order of the back key: an open pop-up closes first, then a full-screen video, then page
		// history steps back, and only then the end banner or exit dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(bOpenPopupWindow == true) {
				ClearPopupWindow();
				bOpenPopupWindow = false;
				return true;
			}
			else {
				if(bShowCustomView == true) {
					closeCustomView();
					return true;
				}
				else {
					/** History Back if inner webpage history exist */
					if (myWebView.canGoBack()) {
						myWebView.goBack();
						return true;
					}

					/** End banner: if the server sent pop-up banner data, show the pop banner
					 * once instead of the exit dialog.
					 */
					String show = CommonUtilities.getKeyValue(context.getApplicationContext(), "ENDBANNER_POP_SHOW");
					String imgurl = CommonUtilities.getKeyValue(context.getApplicationContext(), "ENDBANNER_POP_IMG");
					String linkurl = CommonUtilities.getKeyValue(context.getApplicationContext(), "ENDBANNER_POP_LINK");
					
					// The banner needs the saved show value to be "Y", both addresses to be
					// non-empty, no banner yet this session, and a Korean saved locale.
					// setLanguageBanner(true) only reports that locale and starts no banner check.
					if(show != null && show.equals("Y") && !show.equals("")) {
						if(imgurl != null && !imgurl.equals("") && linkurl != null && !linkurl.equals("")) {
							if(bPopBanner == false && setLanguageBanner(true) == true) {
					    		Intent intent = new Intent(context, PopBannerActivity.class);
					    		intent.putExtra("imgurl", imgurl);
					    		intent.putExtra("linkurl", linkurl);
					    		startActivity(intent);
					    		// Set so the next back press skips the banner and shows the exit
					    		// dialog.
					    		bPopBanner = true;
							}
							else {
								JsAlert(getString(R.string.exittitle), getString(R.string.exitmsg), "exit");
							}
						}
						else {
							JsAlert(getString(R.string.exittitle), getString(R.string.exitmsg), "exit");
						}
					}
					else {
						JsAlert(getString(R.string.exittitle), getString(R.string.exitmsg), "exit");
					}
					// At this level back is always consumed, so the activity ends only through the
					// exit dialog's button.
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @param bquit true to skip the banner check
	 * @return true if the locale is Korean and banners are shown
	 */
	public boolean setLanguageBanner(boolean bquit) {
		boolean isBannerShow = false;
		if(CommonUtilities.getKeyValue(context, "Locale").equals("ko")) {
			isBannerShow = true;
			if(bquit == false && networkCheck() == true) {
	    		BannerChkTask bct = new BannerChkTask(
	    				context
	    				, adView
	    				, lTopBanner
	    				, ivTopBanner 
	    		);

	    		bct.execute();
			}
		}
		else {
			isBannerShow = false;
			// Posted to the UI thread because getLanguage can call this from the JavaScript bridge
			// thread, and views may only change on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lTopBanner.setVisibility(View.GONE);
				}
			});
		}
		
		return isBannerShow;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * item01 reloads the page, item02 loads the home address, and item03 runs the same end-banner
	 * or exit logic as the back key. Every item, known or not, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case R.id.item01 :
			myWebView.reload();
			break;
		case R.id.item02 :
			myWebView.loadUrl(DEFAULT_URL+DEFAULT_PARAM);
			break;
		case R.id.item03 :
			String show = CommonUtilities.getKeyValue(context.getApplicationContext(), "ENDBANNER_POP_SHOW");
			String imgurl = CommonUtilities.getKeyValue(context.getApplicationContext(), "ENDBANNER_POP_IMG");
			String linkurl = CommonUtilities.getKeyValue(context.getApplicationContext(), "ENDBANNER_POP_LINK");
			
			if(show != null && show.equals("Y") && !show.equals("")) {
				if(imgurl != null && !imgurl.equals("") && linkurl != null && !linkurl.equals("")) {
					if(bPopBanner == false && setLanguageBanner(true) == true) {
			    		Intent intent = new Intent(context, PopBannerActivity.class);
			    		intent.putExtra("imgurl", imgurl);
			    		intent.putExtra("linkurl", linkurl);
			    		startActivity(intent);
			    		bPopBanner = true;
					}
					else {
						JsAlert(getString(R.string.exittitle), getString(R.string.exitmsg), "exit");
					}
				}
				else {
					JsAlert(getString(R.string.exittitle), getString(R.string.exitmsg), "exit");
				}
			}
			else {
				JsAlert(getString(R.string.exittitle), getString(R.string.exitmsg), "exit");
			}
			
			break;
		}
		
		return true;
	}
			
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem item2 = menu.findItem(R.id.item02);
        // The home item is enabled only when there is history to leave, that is, when the view is
        // not already on its first page.
        boolean is_back = myWebView.canGoBack();
        
        if(is_back == true)
            item2.setEnabled(true);
        else
            item2.setEnabled(false);

		// Returning true lets the menu be shown every time.
		return true;
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		CommonUtilities.i(TAG, "onReceiveAd");
		// Each ad that arrives starts a new banner check when a network is up; this is the same
		// task setLanguageBanner starts for Korean.
		if(networkCheck() == true) {
    		BannerChkTask bct = new BannerChkTask(
    				context
    				, adView
    				, lTopBanner
    				, ivTopBanner 
    		);

    		bct.execute();
		}
	}
}
