/*
 * Start-up activity that shows the app version, runs PackageUpdater and chooses the UI locale from
 * saved preferences or, on first run, from the phone's language. When the updater calls
 * onStartMain, startMain optionally registers with GCM and then replaces this screen with Main.
 * Whether GCM is used comes from the gcm_use resource: it is read once in onCreate and checked
 * again by startMain and onDestroy. Activity results go straight to the updater, which is why
 * packageUpdater is kept as a field.
 */
package com.sylemex.playtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.sylemex.module.common.CommonUtilities;
import com.sylemex.module.updater.PackageUpdateListener;
import com.sylemex.module.updater.PackageUpdater;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.Locale;

public class Intro extends Activity {
	public PackageUpdater packageUpdater;
	public Context context;
	public boolean bUseGcm;
	public TextView txAppVersionName;
	String strLanguage;
	Locale systemLocale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro);
        context = this;

        bUseGcm = CommonUtilities.isStringResource(context,R.string.gcm_use);

        txAppVersionName = (TextView)findViewById(R.id.txIntroAppVersion);
        txAppVersionName.setText("Ver "+CommonUtilities.PackageVersionName(context));
        
        // This listener is the only caller of startMain, so if the updater never calls onStartMain
        // the intro stays on screen.
        packageUpdater = new PackageUpdater(context, new PackageUpdateListener()
        {
            @Override
            public void onPreUpdate() { 
            } 

            @Override
            public void onPostUpdate(int result)
            {
                Log.e("test", "onPostUpdate Result : " + result);  
            }

            @Override
            public void onStartMain() {
            	Log.e("test", "start MainActivity!");
            	startMain();            	
            }
        });
        packageUpdater.execute();
        
        final Configuration config = new Configuration();
        
        // The system locale is read before any override, so the first-run branch sees the phone's
        // own language.
        systemLocale = getResources().getConfiguration().locale;
        strLanguage = systemLocale.getLanguage(); 
        // First run, with no INIT_DATA: zh_TW maps to traditional Chinese and zh_CN to simplified
        // Chinese. Any other zh locale maps to English. Non-Chinese languages are stored as they
        // are but not applied on this launch. INIT_DATA is then set, so later runs apply the saved
        // "Locale".
        if(CommonUtilities.getKeyValue(context,"INIT_DATA")==null){
        	//최초 상태, 휴대폰 언어 확인
        	if(strLanguage.equals("zh")){
        		//대만
        		if(systemLocale.getCountry().equals("TW")){
        			Log.e("mytag","==TW==");
        			CommonUtilities.setKeyValue(context,"Locale","zh_rtw");
        			// Only the resource configuration changes here; unlike setLocale, the Chinese
        			// cases do not call Locale.setDefault.
        			config.locale = Locale.TRADITIONAL_CHINESE;
        			getBaseContext().getResources().updateConfiguration(config,       
        			getBaseContext().getResources().getDisplayMetrics()); 
        		}else if(systemLocale.getCountry().equals("CN")){
        			//중국
        			Log.d("mytag","==CN==");
        			CommonUtilities.setKeyValue(context,"Locale","zh_rcn");
        			config.locale = Locale.SIMPLIFIED_CHINESE;
        			getBaseContext().getResources().updateConfiguration(config,       
        			getBaseContext().getResources().getDisplayMetrics());
        		}else{
        			//기타 나라들
        			CommonUtilities.setKeyValue(context,"Locale","en");
        			setLocale("en");
        		}
            }else{
            	// For example, a phone set to Korean stores ko, which the else branch below passes
            	// to setLocale on the next launch.
            	CommonUtilities.setKeyValue(context,"Locale",strLanguage);        		
            }
        	CommonUtilities.setKeyValue(context,"INIT_DATA","Y");
        }else{
        	// 그후
        	String lanValue = CommonUtilities.getKeyValue(context,"Locale");
        	// This relies on Locale being saved along with INIT_DATA, which every first-run path
        	// does. zh_rtw and zh_rcn are app markers mapped back to the Chinese locales, not
        	// locale codes.
        	if(lanValue.equals("zh_rtw")){
    			config.locale = Locale.TRADITIONAL_CHINESE;
    			getBaseContext().getResources().updateConfiguration(config,       
    			getBaseContext().getResources().getDisplayMetrics());
        	}else if(lanValue.equals("zh_rcn")){
        		CommonUtilities.setKeyValue(context,"Locale","zh_rcn");
    			config.locale = Locale.SIMPLIFIED_CHINESE;
    			getBaseContext().getResources().updateConfiguration(config,       
    			getBaseContext().getResources().getDisplayMetrics());
        	}else{
        		//en,ko,ja 등등
        		setLocale(lanValue);
        	}
        }
    }
    
    /**
     * Builds a locale from a bare language code, makes it the process default and pushes it into
     * the base context's resources, so strings loaded afterwards use it; the fresh Configuration
     * carries only the locale.
     */
    public void setLocale(String language){
    	Locale locale = new Locale(language); 
        Locale.setDefault(locale);
        
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, 
        getBaseContext().getResources().getDisplayMetrics());
    }

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// GCMRegistrar.onDestroy is needed only when registration may have run; context is then
		// cleared so nothing refers to this activity any longer.
		if(context!=null && bUseGcm) {
			GCMRegistrar.onDestroy(context);
		}

		context = null;
	}

	/**
	 * Registration is issued while this activity is still alive, and finish removes the intro from
	 * the back stack so Back from Main does not return here.
	 */
	public void startMain() {
		if(bUseGcm) GCMRegistration();

		Intent intent = new Intent(context, Main.class);
		startActivity(intent);
		finish();
	}

	public void GCMRegistration(){		
		// Both checks throw when the device lacks GCM support or the manifest is misconfigured,
		// and the exception stops startMain before Main is launched.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		Log.w("test" ,"Length:"+regId.length()+" regID: "+regId);
		
		// An empty id means registration has not finished, so it is requested with the sender id
		// and the result arrives later in GCMIntentService.onRegistered. LIVEDATE is set to the
		// current getDate() value so the re-send below does not fire right after.
		if (regId.equals("")) {
			GCMRegistrar.register(context, getString(R.string.gcm_sender_id));
			CommonUtilities.setKeyValue(context, "LIVEDATE", CommonUtilities.getDate());
			CommonUtilities.setKeyValue(context, "LATEST_URL_TIME", "0");
			Log.w("test", "RegistrationID 요청");
		} else {
			String livedate = CommonUtilities.getKeyValue(this, "LIVEDATE");
			Log.i("test", "저장된 LIVEDATE: "+livedate+" 오늘날짜의 LIVEDATE"+CommonUtilities.getDate());
				// A missing LIVEDATE is filled with the current value, which then matches, so the
				// re-send is skipped.
				if(livedate==null){
					CommonUtilities.setKeyValue(context, "LIVEDATE", CommonUtilities.getDate());
					livedate = CommonUtilities.getKeyValue(context, "LIVEDATE");
					Log.i("test", "LIVEDATE: "+livedate);
				}
				
				// The existing id is re-sent whenever the stored LIVEDATE differs from getDate(),
				// and the new value is then stored, so the re-send happens at most once per
				// distinct getDate() value.
				if(!livedate.equals(CommonUtilities.getDate())){
					CommonUtilities.register(context, regId);
					CommonUtilities.setKeyValue(context, "LIVEDATE", CommonUtilities.getDate());
					Log.e("test", "일일 라이브체크 값 전송");
				}
				
			Log.w("test", "Already registered");
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Every result is forwarded without filtering the request code, so the updater can act on
    	// the ones it started.
    	packageUpdater.onActivityResultProcess(requestCode, resultCode, data);
    }
}
