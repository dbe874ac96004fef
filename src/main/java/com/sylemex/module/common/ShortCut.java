/*
 * Adds a home-screen launcher shortcut for a package at most once, and only on API level 10 or
 * lower. regCheck records the first call in the "Setting" preferences, so addShortCut goes on only
 * on that call. Because the flag is written before the API check, a newer device also records it,
 * and every later call returns at once.
 */
package com.sylemex.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import com.sylemex.playtv.R;

public class ShortCut extends Activity {
	public static SharedPreferences Settings;
	
	public static boolean regCheck(Context oActivity) {		
		boolean bRtn = false;

		// Settings is static, so all callers share the preferences object from the latest regCheck
		// call.
		Settings = oActivity.getSharedPreferences("Setting", MODE_PRIVATE); 

		if(Settings.contains("FIRST_LAUNCH")) {
			Log.i("test","바로 가기 이미 만들어졌음.");
			bRtn = true;
			return bRtn;
		} else {
			SharedPreferences.Editor prefEditor = Settings.edit();
			prefEditor.putString("FIRST_LAUNCH", "TRUE");
			prefEditor.commit();
			Log.i("test","바로가기 만들었음.");
			return bRtn;
		}
	}
	
	public static void addShortCut(Context oActivity, String strPackageName) {
		if(!regCheck(oActivity)) {
			try {
				// Build.VERSION.SDK is a string; if it can't be parsed, the method returns without
				// adding anything.
				if(Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			PackageManager oPackManager = oActivity.getPackageManager();
			try {
				// A package that isn't installed throws NameNotFoundException here, which is
				// printed below and stops the method before the broadcast.
				ApplicationInfo oAppInfo = oPackManager.getApplicationInfo(strPackageName, PackageManager.GET_META_DATA);
			
				Intent oStartIntent = oPackManager.getLaunchIntentForPackage(strPackageName);
				String strClsName = oStartIntent.getComponent().getClassName();
				String strAppName = oPackManager.getApplicationLabel(oAppInfo).toString();
				oPackManager.getApplicationIcon(oAppInfo);
			
				Intent oShIntent = new Intent("android.intent.action.MAIN");
				oShIntent.setClassName(oActivity.createPackageContext(strPackageName, CONTEXT_IGNORE_SECURITY), strClsName);
		
				Intent oIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				oIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, oShIntent);
				oIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
				Parcelable oShIcon = Intent.ShortcutIconResource.fromContext(oActivity, R.drawable.icon);
				oIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, oShIcon);
				// Setting the duplicate extra to false asks the launcher not to add a second
				// shortcut with the same name.
				oIntent.putExtra("duplicate", false);
				oActivity.sendBroadcast(oIntent);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
