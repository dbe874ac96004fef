/*
 * Static helpers shared by the app. They cover a private preferences store for strings, checks of
 * network state and of this package's version, and server calls for push registration, feedback
 * and health reports. They also build intents for installing, removing and opening store pages.
 * Every server call goes through requestJsonData, which yields the response text or null, and
 * register uses that null to decide whether GCMRegistrar is marked. The intent helpers start their
 * intents from the Activity that getActivityFromContext unwraps.
 */
package com.sylemex.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.sylemex.playtv.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared helpers of the app: stored values, resource flags, network state, this package's version,
 * the push server calls, and the install and market intents that the updater starts.
 */
public final class CommonUtilities {
	/**
	 * Every stored value lives in this one private preferences file, so all callers of setKeyValue
	 * and getKeyValue share one key space.
	 */
	private static final String PREFS_NAME = "PlayTV";

	// 저장 값
	public static void setKeyValue(Context context, String key, String value) {
		// commit writes synchronously, so a getKeyValue right after sees the value; a null value
		// removes the key, which the tests use to clear first-run state.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).commit();
	}

	public static String getKeyValue(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Only the text "true", ignoring case and surrounding spaces, gives true: " TRUE " passes,
	 * while "yes" and "1" do not.
	 */
	public static boolean isStringResource(Context context, int resId) {
		return "true".equalsIgnoreCase(context.getString(resId).trim());
	}

	// 네트워크
	public static boolean NetworkConnectionCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * type is a ConnectivityManager network type; a type the device lacks gives null info and so
	 * false.
	 */
	public static boolean checkNetwork(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	// 패키지 정보
	public static int PackageVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String PackageVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String PackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// 서버 통신
	public static String requestJsonData(String url, String param, int timeout) {
		// The query is appended only when non-empty, e.g. ".../reg" with "regId=abc" becomes
		// ".../reg?regId=abc"; an empty body is sent, and URLConn.SendData returns the response
		// text or null on failure.
		if (param != null && param.length() > 0) url = url + "?" + param;
		return URLConn.SendData(url, "", timeout);
	}

	public static void register(Context context, String regId) {
		Log.i("test", "register : " + regId);
		// Only a response marks the id as held by the server; a null response leaves
		// GCMRegistrar's flag unchanged.
		if (requestJsonData(context.getString(R.string.gcm_reg_url), "regId=" + encode(regId), URLConn.CONNECT_TIMEOUT) != null) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public static void unregister(Context context, String regId) {
		Log.i("test", "unregister : " + regId);
		requestJsonData(context.getString(R.string.gcm_unreg_url), "regId=" + encode(regId), URLConn.CONNECT_TIMEOUT);
		// Unlike register, the flag is cleared whatever the server answered.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	public static void FeedBack(Context context, String feedkey, String feedno, String etc_code1, String etc_code2,
			String etc_code3, String etc_code4, String etc_code5) {
		report(context, R.string.gcm_feedback_url, feedkey, feedno, etc_code1, etc_code2, etc_code3, etc_code4, etc_code5);
	}

	public static void HealthCheck(Context context, String feedkey, String feedno, String etc_code1, String etc_code2,
			String etc_code3, String etc_code4, String etc_code5) {
		report(context, R.string.gcm_healthchk_url, feedkey, feedno, etc_code1, etc_code2, etc_code3, etc_code4, etc_code5);
	}

	// 푸시 키 이름 그대로 보고
	private static void report(Context context, int urlId, String... values) {
		// Names pair by index with the values; fewer than seven values would throw
		// ArrayIndexOutOfBoundsException, but FeedBack and HealthCheck always pass seven.
		String[] names = { "feedkey", "feedno", "etc_code1", "etc_code2", "etc_code3", "etc_code4", "etc_code5" };
		// The query becomes regId=ID&feedkey=K&feedno=N&etc_code1=...&etc_code5=..., each value
		// URL-encoded; the response is ignored, so a failed report is silent.
		StringBuilder param = new StringBuilder("regId=" + encode(GCMRegistrar.getRegistrationId(context)));
		for (int i = 0; i < names.length; i++) {
			param.append('&').append(names[i]).append('=').append(encode(values[i]));
		}
		requestJsonData(context.getString(urlId), param.toString(), URLConn.CONNECT_TIMEOUT);
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty value, so the name is still sent with nothing after '='; a
			// space becomes '+', e.g. "a b" gives "a+b".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static PowerManager.WakeLock getPowerManager(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Returns a new, unacquired lock that the caller must acquire and release; acquiring it
		// turns the screen on at full brightness.
		return pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "test");
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static boolean availableSDCard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static Activity getActivityFromContext(Context context) {
		// Unwraps ContextWrappers until an Activity appears; if the chain ends at a base context
		// that is not an Activity the cast throws ClassCastException, and a null context returns
		// null.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

	// 설치, 삭제, 마켓
	public static void installPackage(Context context, String apkPath, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file to the system installer; its result comes
		// back to the Activity under requestCode.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		getActivityFromContext(context).startActivityForResult(intent, requestCode);
	}

	public static void uninstallPackage(Context context, String packageName, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		getActivityFromContext(context).startActivityForResult(intent, requestCode);
	}

	public static void openMarket(Context context, String url, int requestCode) {
		getActivityFromContext(context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
	}

	/**
	 * The store helpers differ only in the URI scheme; with no app for it, startActivityForResult
	 * throws ActivityNotFoundException.
	 */
	public static void openTStoreMarket(Context context, String productId, int requestCode) {
		openMarket(context, "tstore://PRODUCT_VIEW/" + productId, requestCode);
	}

	public static void openOlleMarket(Context context, String productId, int requestCode) {
		openMarket(context, "ollehmarket://details?appId=" + productId, requestCode);
	}

	public static void openUPlusMarket(Context context, String productId, int requestCode) {
		openMarket(context, "ozstore://STORE/PID=" + productId, requestCode);
	}

	// 문자열
	public static String getUpperTrimString(String str) {
		return str == null ? null : str.trim().toUpperCase();
	}

	public static boolean strIsEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	// 로그
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
