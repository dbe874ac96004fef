/*
 * Runs a startup update check as a background task. On the worker thread it fetches a JSON
 * document from a configured URL and parses the first entry under a configured header into a
 * PackageDATA. On the UI thread it either continues to the main screen after a minimum splash time
 * or prompts the user to remove old packages, open a store page or download through
 * PackageDownloader. The host activity must forward its activity results to
 * onActivityResultProcess, which is keyed by the request codes defined here. The listener gets
 * onPreUpdate, then onPostUpdate, then possibly onStartMain, and the context must be an Activity
 * because finish casts it.
 */
package com.sylemex.module.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.sylemex.module.common.CommonUtilities;
import com.sylemex.module.common.URLConn;
import com.sylemex.playtv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Integer result of the task picks the branch in onPostExecute: 0 continues to the main
 * screen, 1 means update data was parsed and Update decides, and 9001 means there was no network.
 */
public class PackageUpdater extends AsyncTask<Void, Void, Integer>{
    
    /**
     * Used for resources, the package manager and dialogs, and cast to Activity by finish, so it
     * must be the hosting Activity.
     */
    public Context context;    
    /**
     * Callback target notified at the start, when the result arrives and when the main screen
     * should open.
     */
    public PackageUpdateListener listener;
       
    /**
     * Request codes passed to startActivityForResult and to the install, uninstall and store
     * helpers, so each return reaches the matching case in onActivityResultProcess; they are
     * constant-initialized finals, which lets them serve as case labels.
     */
    public final int UPDATE_PACKAGE = 1;
    public final int UPDATE_VERSION = 2;
    public final int APP_REPLACE = 3;
    public final int APP_INSTALL = 4;
    public final int APP_UNINSTALL = 5;
    public final int MARKET = 6;
    
    /**
     * Compared against the resultCode that comes back from PackageDownloader.
     */
    public final int RESULT_OK = 11;
    public final int RESULT_FAIL = 12;
      
    /**
     * Kept as a field, not a local, so the delete button's listener, which runs after Update has
     * returned, reads the old package the loop found.
     */
    public String tmpPackageName;
    /**
     * Set in onPreExecute and read by delayIntro to work out how much of the splash time is left.
     */
    public long startTime = 0;
    
    /**
     * The app label, used to match installed packages by label as well as by package name.
     */
    public String APP_NAME;
    public String APP_UPDATE_URL;
    public String APP_JSON_HEADER;
    public PackageDATA packData;
    /**
     * When false, doInBackground skips the network and returns 0, so startup goes straight to the
     * main screen.
     */
    public boolean bUseUpdate;
    
    /**
     * All resource strings are read here, so the context must be usable when the task is built,
     * not only when it runs.
     */
    public PackageUpdater(Context context, PackageUpdateListener listener) {
        this.context = context;  
        this.listener = listener;
        
        APP_NAME = context.getString(R.string.app_name);
        APP_UPDATE_URL = context.getString(R.string.app_update_url);
        APP_JSON_HEADER = context.getString(R.string.app_update_json_header);
        
        bUseUpdate = CommonUtilities.isStringResource(context, R.string.app_update_use);
    }
    
    @Override
    protected void onPreExecute() {
        // Called before the timer starts, so time spent in the listener does not count toward the
        // splash delay.
        listener.onPreUpdate();
        // 스플레쉬 시작 타임 설정
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Every path that is not a network failure or a parsed response ends at 0, so a failed
        // check never blocks startup.
        Integer errorcode = 0;
        
        if(bUseUpdate) {
            if (!CommonUtilities.NetworkConnectionCheck(context)) {
                Log.e("test", "네트워크 연결안됨");
                errorcode = 9001;
            }
            else {
                // URL로 버전체크
                String updateData = URLConn.SendData(APP_UPDATE_URL,"",3000);
                // A null response, for example after the 3000 ms timeout, is treated like having
                // no update.
                if(updateData == null){
                    errorcode = 0;
                }
                else {
                    // The parser returns null on any JSON problem, which also falls back to 0.
                    packData = getPackageDataFromJsonText(APP_JSON_HEADER, updateData);
                    if(packData == null) errorcode = 0;
                    else errorcode = 1;
                }
                
            }
        }
        else {
            errorcode = 0;
        }
        return errorcode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener hears the result before the context and cancel checks, so it is told even
        // when nothing else happens.
        listener.onPostUpdate(result);
        // Context가 null이면 실행 금지
        if(context == null) return;
        
        // 취소 되었으면 실행 금지
        if(isCancelled()) return;
 
        // Built up front but shown only by the error cases; cases 0 and 1 never use it.
        AlertDialog.Builder    alert = new AlertDialog.Builder(context);
        alert.setIcon(R.drawable.icon);
        alert.setTitle(R.string.notice);
        
        switch(result) {
        case 0 :
            delayIntro();
          break;
        case 1 :
            // Update returns true only when it shows no dialog, so delayIntro runs only then; when
            // a dialog is open, its buttons decide what happens next.
            if(Update()) {
                delayIntro();
            }
          break;
        // The dialog cannot be dismissed, so the only way out is OK, which closes the activity.
        case 9001 :
            alert.setIcon(R.drawable.icon);
            alert.setMessage(R.string.networkcheck);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)  {
                    finish();
                }
            });
            alert.setCancelable(false);
            alert.show();
          break;
        // Same non-cancelable, finish-on-OK dialog as 9001, with a different message.
        case 9002 :
            alert.setIcon(R.drawable.icon);
            alert.setMessage(R.string.nosdcard);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)  {
                    finish();
                }
            });
            alert.setCancelable(false);
            alert.show();
          break;
        // Same dialog pattern again, with a different message.
        case 9003 :
            alert.setIcon(R.drawable.icon);
            alert.setMessage(R.string.nophonenumber);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which)  {
                   finish();
               }
            });
            alert.setCancelable(false);
            alert.show();
          break;
        // Same as 9001 but keeps the icon set when the builder was made.
        case -1 :
            alert.setMessage(R.string.networkcheck);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert.setCancelable(false);
            alert.show();
          break;
        }
    }
    
    @Override
    protected void onCancelled() {
    }

    /**
     * cancel(false) does not interrupt doInBackground; once cancelled, AsyncTask calls onCancelled
     * instead of onPostExecute, so no result dialog appears.
     */
    public void taskCancle(){
        if(AsyncTask.Status.RUNNING == getStatus()){
            cancel(false);
        }
    }
    
    /**
     * Throws ClassCastException if the context is not an Activity.
     */
    public void finish() {
        ((Activity)context).finish();
    }
    
    /**
     * Makes sure at least 2500 ms pass between onPreExecute and onStartMain; for example, if 900
     * ms have passed the thread sleeps 1600 ms, and at 3000 ms it calls at once. onStartMain runs
     * on this new thread, not the UI thread.
     */
    public void delayIntro() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapseTime;
                    long delayTime = 2500;
                    
                    elapseTime = System.currentTimeMillis() - startTime;
                    Log.e("test","elpaseTime = "+ elapseTime);
                    
                    if(elapseTime >= delayTime) {
                        listener.onStartMain();
                    }
                    else {
                        // An interrupted sleep is ignored and onStartMain is still called, only
                        // sooner.
                        try {
                            Thread.sleep(delayTime - elapseTime);
                        }
                        catch (Exception e) {
                        }
                        listener.onStartMain();
                    }
                }
                catch (Exception e) {
                }
            }
        }).start(); 
    }
    
    /**
     * Compares the installed package name and version code with the fetched data and returns true
     * only when startup may go on with no dialog open.
     */
    public boolean Update() {
        boolean bResult = false;
        int cur_version = CommonUtilities.PackageVersion(context);
        String cur_packname = CommonUtilities.PackageName(context);
        // Reads packData, so this must run only after doInBackground has parsed it, that is, for
        // result 1.
        int new_version = packData.getVERSION();
        String new_packname = packData.getPACKAGENAME();
        
        Log.e("test", "현재 패키지 이름: " + cur_packname + " 버젼: " + cur_version);
        Log.e("test", "새로운 패키지 이름: " + new_packname + " 버젼: " + new_version);
        
        // Data with version 0 or no package name closes the activity but still returns true, so
        // the caller also schedules delayIntro.
        if(new_version == 0 || new_packname == null) {
            Log.e("test","버젼없거나 패키지 이름 없음 에러남");
            finish();
            bResult = true;
        }
        else {
            // An exact match on label, package name and version means the new package is already
            // installed; then each listed old package is checked, and the first one found brings
            // up a delete prompt and stops the method with false.
            if(findLatestVersion(APP_NAME, packData.getPACKAGENAME(),
                    packData.getVERSION())) {
                Log.w("test","새로운 최신 패키지가 이미 깔려있다.");
                
                // The old package names come from the single oldpackage string stored by the
                // parser.
                ListIterator<String> list = packData.getOLDPACKAGENAME();
                
                while (list.hasNext()) {
                    tmpPackageName = list.next();
                    if(findPackage(APP_NAME, tmpPackageName)) {
                        new AlertDialog.Builder(context).setTitle(R.string.notice)
                        .setMessage(R.string.deletever)
                        .setCancelable(false)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                CommonUtilities.uninstallPackage(context, tmpPackageName, APP_UNINSTALL);
                             }
                         })
                         .show();
                        
                        return false;
                    }
                    Log.i("test","구버젼 검색");
                }
            }
            
            // A different package name means the update ships as a separate package: the store URL
            // wins if it is not empty, otherwise a download needs SD card space and a file URL,
            // and any other case closes the activity; this branch leaves bResult false.
            if (! (cur_packname.equals(new_packname))) {
                AlertDialog.Builder    alert1 = new AlertDialog.Builder(context);
                alert1.setTitle(R.string.update)
                      .setMessage(R.string.newpackage)
                      .setCancelable(false)
                      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                              if(! packData.getAPKMARKETURL().equals("")) {
                                  CommonUtilities.openMarket(context, packData.getAPKMARKETURL(), MARKET);
                              }
                              else if(CommonUtilities.availableSDCard(context)) {
                                  if (! packData.getAPKFILEURL().equals("")) {
                                      Log.w("test","start activity 실행후 여기 실행됨.");
                                      
                                      // PackageDownloader gets everything it needs as extras;
                                      // UPDATE_PACKAGE makes its result come back as a fresh
                                      // install rather than a replacement.
                                      Intent downloader  = new Intent(context, PackageDownloader.class);
                                      downloader.putExtra("packageName", packData.getPACKAGENAME());
                                      downloader.putExtra("apkFileURL", packData.getAPKFILEURL());
                                      downloader.putExtra("apkMarketURL", packData.getAPKMARKETURL());
                                      downloader.putExtra("version", packData.getVERSION());
                                      CommonUtilities.getActivityFromContext(context).startActivityForResult(downloader,UPDATE_PACKAGE);                                  
                                  }
                                  else {
                                      finish();
                                  }
                              }
                              else {
                                  finish();
                              }
                           }
                        })
                      .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                              finish();
                          }
                      }).show();
            }
            else if(cur_version < new_version) {
                AlertDialog.Builder    alert1 = new AlertDialog.Builder(context);
                alert1.setTitle(R.string.update)
                      .setMessage(R.string.newversion)
                      .setCancelable(false)
                      .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int whichButton) {
                                 if (!packData.getAPKMARKETURL().equals("")) {
                                      // The store name resource is upper-cased and trimmed before
                                      // it is compared, so "tstore " matches "TSTORE"; the three
                                      // named stores get their own open call with the market data
                                      // resource, and any other or empty name uses the store URL
                                      // from the JSON.
                                      String marketName = CommonUtilities.getUpperTrimString(context.getString(R.string.app_update_market)); 
                                      if(! CommonUtilities.strIsEmpty(marketName)) {
                                          if("TSTORE".equals(marketName)) {
                                              String metaData = CommonUtilities.getUpperTrimString(context.getString(R.string.app_update_market_data));
                                              CommonUtilities.openTStoreMarket(context, metaData, MARKET);
                                          }
                                          else if("OLLEH".equals(marketName)) {
                                              String metaData = CommonUtilities.getUpperTrimString(context.getString(R.string.app_update_market_data));
                                              CommonUtilities.openOlleMarket(context, metaData, MARKET);
                                          }
                                          else if("UPLUS".equals(marketName)) {
                                              String metaData = CommonUtilities.getUpperTrimString(context.getString(R.string.app_update_market_data));
                                              CommonUtilities.openUPlusMarket(context, metaData, MARKET);
                                          }
                                          else {
                                              CommonUtilities.openMarket(context, packData.getAPKMARKETURL(), MARKET);
                                          }
                                      }
                                      else {
                                          CommonUtilities.openMarket(context, packData.getAPKMARKETURL(), MARKET);
                                      }
                                 }
                                 else if(CommonUtilities.availableSDCard(context)) {
                                     if (! packData.getAPKFILEURL().equals("")) {
                                         Log.w("test","start activity 실행후 여기 실행됨.");
                                         
                                         Intent downloader  = new Intent(context, PackageDownloader.class);
                                         downloader.putExtra("packageName", packData.getPACKAGENAME());
                                         downloader.putExtra("apkFileURL", packData.getAPKFILEURL());
                                         downloader.putExtra("apkMarketURL", packData.getAPKMARKETURL());
                                         downloader.putExtra("version", packData.getVERSION());
                                         // UPDATE_VERSION routes the download result to an install
                                         // requested as APP_REPLACE.
                                         CommonUtilities.getActivityFromContext(context).startActivityForResult(downloader,UPDATE_VERSION);                                  
                                     }
                                     else {
                                         finish();
                                     }
                                 }
                                 else {
                                     finish();
                                 }
                              }
                            })
                         .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int whichButton) {
                                 finish();
                             }
                         }).show();
            }
            else {
                // Only here, with the current version installed, does Update return true so splash
                // and main screen go ahead.
                Log.w("test","업데이트 확인 완료.");
                bResult = true;
            }
        }
        
        return bResult;
    }

    /**
     * Must be called from the host activity's onActivityResult; it turns downloader returns into
     * install requests, and install, uninstall and store returns into closing or an uninstall
     * prompt.
     */
    public void onActivityResultProcess(int requestCode, int resultCode, Intent intent) {
          switch (requestCode) {
           case UPDATE_PACKAGE:
                Log.w("test","UPDATE_PACKAGE 들어옴");
                // On success the downloader returns the local file path under apkDownloadPath,
                // which is handed to the installer tagged APP_INSTALL.
                if (resultCode == RESULT_OK) {
                    String apkDownloadPath = intent.getStringExtra("apkDownloadPath");
                    CommonUtilities.installPackage(context, apkDownloadPath, APP_INSTALL);
                    Log.w("test","UPDATE_PACKAGE 들어옴");
                }
               break;
            case UPDATE_VERSION:
                Log.w("test","UPDATE_VERSION 들어옴");
               if (resultCode == RESULT_OK) {
                   // 설치
                   String apkDownloadPath = intent.getStringExtra("apkDownloadPath");
                   CommonUtilities.installPackage(context, apkDownloadPath, APP_REPLACE);
               }
               break;
            // After a replacing install returns, the old instance closes.
            case APP_REPLACE:
                Log.w("test","APP_REPLACE 들어옴");
                finish();
               break;
            case APP_INSTALL:
                Log.w("test","APP_INSTALL 들어옴");
               // After installing a separately named package, if that exact version is now present
               // and its name differs from this app, the user is asked to remove this app; the
               // break skips the finish below so the activity stays open while the dialog shows.
               if(findLatestVersion(APP_NAME, packData.getPACKAGENAME(),
                                    packData.getVERSION())) {
                   if(!packData.getPACKAGENAME().equals(context.getPackageName())) {
                       // 구버젼 삭제
                       new AlertDialog.Builder(context).setTitle(R.string.notice)
                       .setMessage(R.string.deletever)
                       .setCancelable(false)
                       .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                               CommonUtilities.uninstallPackage(context, context.getPackageName(), APP_UNINSTALL);
                            }
                        })
                        .show();
                       break;
                   }
                   else {
                       finish();
                   }
               }
               // Reached when the new version is not found or shares this app's name, so the
               // activity closes either way.
               finish();
               break;
            // Uninstall and store returns both end by closing the activity.
            case APP_UNINSTALL:
                Log.w("test","APP_UNINSTALL 들어옴");
                finish();
               break;
            case MARKET:
                finish();
                break;
            default:
               break;
           }
    }

    /**
     * Expects a top-level object whose value under the header holds an array, and reads only its
     * first element, for example
     * {"hdr":[{"packagename":"a.b","version":3,"apkfileurl":"","apkmarketurl":"u","oldpackage":"x"}]}.
     * getString turns the array back into text and JSONArray parses it again, and getInt also
     * accepts a numeric string such as "3".
     */
    public static PackageDATA getPackageDataFromJsonText(String strJsonHeader, String strJson) {
        
        JSONObject jobj;
        JSONArray jArr = null;
        JSONObject obj;
        boolean debugView = true;
        PackageDATA data = new PackageDATA();
        
        try {
            jobj = new JSONObject(strJson);
            jArr = new JSONArray(jobj.getString(strJsonHeader));
            obj = jArr.getJSONObject(0);
                
            // The logging reads every field with getString, so a missing key already throws here,
            // before any setter runs.
            if (debugView) {
                Log.i("test", "-------------UpdateInfo-----------------");
                Log.i("test", "PackageName : " + obj.getString("packagename"));
                Log.i("test", "Version : " + obj.getString("version"));
                Log.i("test", "APK File URL : " + obj.getString("apkfileurl"));
                Log.i("test", "APK Market URL : " + obj.getString("apkmarketurl"));
                Log.i("test", "OldPackageName : " + obj.getString("oldpackage"));
            }
                
            data.setPACKAGENAME(obj.getString("packagename"));
            data.setVERSION(obj.getInt("version"));
            data.setAPKFILEURL(obj.getString("apkfileurl"));
            data.setAPKMARKETURL(obj.getString("apkmarketurl"));
            data.setOLDPACKAGENAME(obj.getString("oldpackage"));
        }
        catch(Exception e){
            Log.e("test", "Update Json Parsing Failed.");
            data = null;
        }
        
        return data;
    }
    
    /**
     * Both the label and the package name must match, so a package with the same name but another
     * label counts as not installed.
     */
    public boolean findPackage(String appName, String pkgName) {
        boolean bRet = false;
        
        ArrayList<PInfo> apps = getPackages();
            for (int i = 0; i < apps.size(); i++) {
                if((apps.get(i).appname.equals(appName)) && (apps.get(i).pname.equals(pkgName)))
                {
                    bRet = true;
                    Log.i("test","설치된거 찾음");
                    break;
                }
         
            }
        
        if(bRet == false) Log.i("test","설치된거 못찾음.");
        
        return bRet;
    }
    
    /**
     * The version match is exact: an installed version higher than the requested one also returns
     * false.
     */
    public boolean findLatestVersion(String appName, String pkgName, int version) {
        boolean bRet = false;        
        ArrayList<PInfo> apps = getPackages();
        for (int i = 0; i < apps.size(); i++) {
            if((apps.get(i).appname.equals(appName)) && 
               (apps.get(i).pname.equals(pkgName)) &&
               (apps.get(i).versionCode == version))
            {
                bRet = true;
                Log.i("test","신버젼 설치된것 찾았음.");
                break;
            }
     
        }
        if(bRet == false) Log.i("test","신버젼 못찾음.");
        return bRet;
    }
  
    
    /**
     * Each call queries the package manager and loads the label of every package, so calling it in
     * a loop repeats that whole scan.
     */
    public ArrayList<PInfo> getPackages() { 
        ArrayList<PInfo> apps = getInstalledApps(false); /* false = no system packages */
        final int max = apps.size();
        for (int i=0; i<max; i++) { 
            apps.get(i).prettyPrint(); 
        }
        
        return apps;
    }

    /**
     * Plain holder for the label, package name and version of one installed package, with empty
     * defaults.
     */
    class PInfo {
        public String appname = "";
        public String pname = "";
        public String versionName = "";
        public int versionCode = 0;
        
        /**
         * Has an empty body, so the loop in getPackages has no effect.
         */
        public void prettyPrint() {
        }
    }
    
    /**
     * The flag only controls skipping packages whose versionName is null; it does not look at
     * whether a package is a system package.
     */
    public ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();        
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            if ((!getSysPackages) && (p.versionName == null)) {
                continue ;
            }
            PInfo newInfo = new PInfo();
            // Labels are loaded through the package manager and may be localized, which matters
            // because matches compare them with the app_name resource.
            newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            newInfo.pname = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
             
            res.add(newInfo);
        }
        return res; 
    }
    
    /**
     * Lists launcher activities, sorts them by display label and copies their package names into a
     * local array; any exception during sorting or copying is logged and dropped.
     */
    public void getPackageList() {

        PackageManager pkgMgr = context.getPackageManager();
 
        String[] arrayPkgName;
        List<ResolveInfo> mApps;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mApps = pkgMgr.queryIntentActivities(mainIntent, 0);
        arrayPkgName = new String[mApps.size()];
 
        try {
            Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pkgMgr));
            for (int i=0; i < mApps.size(); i++) {
 
                arrayPkgName[i] = mApps.get(i).activityInfo.packageName.toString(); 
            }
        } catch (Exception e) {
            Log.d("test", ">>>>>>>>> Exeception :: " + e.getMessage());
        }
    }

    /**
     * Returns the literal text "null", not a null reference, when the package manager cannot find
     * this app's own package.
     */
    public String PackageName() {
        String packageName = "null";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }
}
