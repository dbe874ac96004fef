/*
 * Receives GCM push callbacks. Registration and unregistration are passed to CommonUtilities for
 * the app's server, errors and deleted-message counts are only logged, and each incoming message
 * goes to generateNotification. That method reads string extras from the push intent. A "healthy"
 * flag sends a health report on a background thread and stops there. Otherwise msgType picks what
 * a tap opens and notiType picks a status-bar notification, the NotiPopup activity, or both.
 * Messages that get past the msgType check can also post live feedback on a separate thread, and
 * they hold a wake lock for a fixed time.
 */
package com.sylemex.playtv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.sylemex.module.common.CommonUtilities;
import com.sylemex.module.common.NotiPopup;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends  GCMBaseIntentService {
    private static final String TAG = "test";

    public GCMIntentService() {
        super("");
    }
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // GCM issued a new id, and it is handed to CommonUtilities.register, the same call Intro
        // uses for its daily re-send.
        Log.i(TAG, "Device registered: regId = " + registrationId);
        CommonUtilities.register(context, registrationId);
    }
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, getString(R.string.gcm_unregistered));
        // The server is asked to drop the id only if GCMRegistrar records that the server had it;
        // otherwise there is nothing to undo, so the callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            CommonUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }
    @Override
    protected void onMessage(Context context, Intent intent) {
    	String message = getString(R.string.gcm_message);
        Log.i(TAG, message);
        generateNotification(context, intent, message);
    }
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
        // gcm_deleted is a format string that takes the number of messages the GCM server
        // discarded; nothing is fetched again, the count is only logged.
        String message = getString(R.string.gcm_deleted, total);
        Log.i(TAG, message);
    }
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        Log.i(TAG, getString(R.string.gcm_recoverable_error, errorId) );
        // The base class decides whether GCM retries; this override only adds logging.
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * getExtras() must be non-null, because every field is read from it without a check; an absent
     * key comes back as null.
     */
    private static void generateNotification(Context context, Intent intent, String message) {
    	final Context ctx = context;
    	
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    	// 메세지 받고 분석
    	boolean isSound = false;
    	// Each flag becomes true only when its extra equals the exact string "true"; any other
    	// value, null included, leaves it false.
    	boolean isVib = false;
    	boolean isLive = false;
    	boolean isHeathy = false;
    	
    	String msgtype = intent.getExtras().getString("msgType");
    	String notitype = intent.getExtras().getString("notiType");
    	String appdata = intent.getExtras().getString("appdata");
    	String title = intent.getExtras().getString("title");
    	String msg = intent.getExtras().getString("msg");
    	String notimsg = intent.getExtras().getString("notimsg");
    	String icontype = intent.getExtras().getString("iconType");

    	// These are final so the background threads below can capture them; they are forwarded
    	// unchanged to HealthCheck or FeedBack.
    	final String feedkey = intent.getExtras().getString("feedkey");
    	final String feedno = intent.getExtras().getString("feedno");
    	final String etc_code1 = intent.getExtras().getString("etc_code1");
    	final String etc_code2 = intent.getExtras().getString("etc_code2");
    	final String etc_code3 = intent.getExtras().getString("etc_code3");
    	final String etc_code4 = intent.getExtras().getString("etc_code4");
    	final String etc_code5 = intent.getExtras().getString("etc_code5");
    	
    	String temp = intent.getExtras().getString("healthy"); // 헬스체크
    	if("true".equals(temp)) isHeathy = true;
    	Log.w(TAG, "메세지 타입 : "+msgtype);
		Log.w(TAG, "아이콘 타입 : "+icontype);
		Log.w(TAG, "알림 타입 : "+ notitype);
		Log.w(TAG, "추가데이터 : "+appdata);
		Log.w(TAG, "받은 제목 : "+title);
		Log.w(TAG, "받은 메세지 : "+msg);
		Log.w(TAG, "받은 상태바 메세지 : "+notimsg);
		// isSound, isVib and isLive still hold their initial false here, because their extras are
		// parsed only in the display branch below.
		Log.w(TAG, "소리알림 : "+isSound);
		Log.w(TAG, "진동알림 : "+isVib);
		Log.w(TAG, "라이브 체크 : "+isLive);
		Log.w(TAG, "피드백 키 : "+feedkey);
		Log.w(TAG, "피드백 번호 : "+feedno);	
		Log.w(TAG, "헬스체크 : "+isHeathy);	
		
		// A health-check message takes priority: it only reports back, then returns without
		// checking the other fields, building a notification or taking the wake lock.
		if(isHeathy){
			try {
				// HealthCheck runs on a new thread that is not joined, so this method returns
				// first; the try covers only creating and starting the thread, not errors inside
				// HealthCheck.
				new Thread(new Runnable() {
					public void run(){
						CommonUtilities.HealthCheck(ctx,feedkey,feedno,etc_code1,etc_code2,etc_code3,etc_code4,etc_code5);
						Log.i(TAG, "health state sended");
					}
				}).start();
				
			} catch(Exception e){
				e.printStackTrace();
				Log.e(TAG, "health check error");
			}
		}else if(msgtype==null || notitype==null || title==null || msg==null || notimsg==null){
			Log.e(TAG,"null 데이터");
		} else {
    	
    	temp = intent.getExtras().getString("ring");
    	if("true".equals(temp)) isSound = true;
    	
    	temp = intent.getExtras().getString("vibrate");
    	if("true".equals(temp)) isVib = true;

    	temp = intent.getExtras().getString("live");
    	if("true".equals(temp)) isLive = true;    
    	
    	PendingIntent contentIntent;
    	if(msgtype.equals("noti")) {
    		// 어플 실행
    		contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
    				PendingIntent.FLAG_UPDATE_CURRENT);
    	} else if(msgtype.equals("link")) {
    		// 링크타입
    		String webUrl = "http://"+appdata;
    		contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
    				PendingIntent.FLAG_UPDATE_CURRENT);					 			
    	} else if(msgtype.equals("update")) {
    		// 마켓 타입
        	String marketUrl = "market://details?id="+appdata;
        	contentIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
    				PendingIntent.FLAG_UPDATE_CURRENT);
    	} else {
    		// An unknown msgType ends here, with no notification, popup, live feedback or wake
    		// lock.
    		Log.e(TAG,"빠짐");
    		return;
    	}
		
		// It starts with the default icon so that a missing or empty iconType still has one;
		// notimsg is the ticker text.
		Notification notification = new Notification(R.drawable.icon, notimsg, System.currentTimeMillis());
		// 아이콘 설정
		if(icontype!=null&&!icontype.equals("")){
			// Only link and market map to their own icons; any other non-empty value falls back to
			// the default icon.
			if("link".equals(icontype)){
				notification = new Notification(R.drawable.linkicon, notimsg, System.currentTimeMillis());
			}else if("market".equals(icontype)){
				notification = new Notification(R.drawable.marketicon, notimsg, System.currentTimeMillis());
			}else{
				notification = new Notification(R.drawable.icon, notimsg, System.currentTimeMillis());
			}
		}

		// 소리, 진동 설정
		if(isSound && isVib){
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		}else if((isSound)&&(!isVib)){
			notification.defaults = Notification.DEFAULT_SOUND;
		}else if((!isSound)&&(isVib)){
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		// 장치 알림창 설정
		notification.setLatestEventInfo(context, title, msg, contentIntent);
		
		// 설정 공통
		notification.flags |= Notification.FLAG_AUTO_CANCEL;				

		// sbarOnly posts to the status bar, popupOnly starts NotiPopup, and both does both. Any
		// other value shows nothing but still continues to the live feedback and wake lock below.
		if(notitype.equals("sbarOnly")){
			// 장치 알림창만 댐
			Log.i(TAG, "sbarOnly 들어옴");
			// The id comes from a string resource and must parse as an integer, or valueOf throws
			// NumberFormatException. The id is the same for every message, so each new
			// notification replaces the previous one.
			int noti_id = Integer.valueOf(context.getString(R.string.gcm_noti_id));
			notificationManager.notify(noti_id, notification);
		}else if(notitype.equals("popupOnly")){
			// 팝업창만 댐
			Log.i(TAG, "popupOnly 들어옴");
			// The popup receives the fields under different keys: appdata becomes appData, title
			// becomes notiTitle, msg becomes notiMessage and notimsg becomes notiMessageDetail.
			Bundle bun = new Bundle();
			bun.putString("msgType", msgtype);
			bun.putString("iconType", icontype);
			bun.putString("appData", appdata);
			bun.putString("notiTitle", title);
			bun.putString("notiMessage", msg);
			bun.putString("notiMessageDetail", notimsg);
			
			Intent intetPopup = new Intent(context.getApplicationContext(),NotiPopup.class);
			intetPopup.putExtras(bun);
			intetPopup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// FLAG_ONE_SHOT allows a single send, and sending right away is what launches the
			// popup from the service; a cancellation is silently ignored.
			PendingIntent popupIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intetPopup, PendingIntent.FLAG_ONE_SHOT);
			try {
				popupIntent.send();
			} catch (PendingIntent.CanceledException e) {}
		}else if(notitype.equals("both")){
			// 둘다 
			Log.i(TAG, "both 들어옴");
			int noti_id = Integer.valueOf(context.getString(R.string.gcm_noti_id));
			notificationManager.notify(noti_id, notification);
			// 팝업창
			Bundle bun = new Bundle();
			bun.putString("msgType", msgtype);
			bun.putString("iconType", icontype);
			bun.putString("appData", appdata);
			bun.putString("notiTitle", title);
			bun.putString("notiMessage", msg);
			bun.putString("notiMessageDetail", notimsg);
			
			Intent intetPopup = new Intent(context.getApplicationContext(),NotiPopup.class);
			intetPopup.putExtras(bun);
			intetPopup.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent popupIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intetPopup, PendingIntent.FLAG_ONE_SHOT);
			
			// This is the same popup launch as popupOnly, except that any exception from send is
			// logged.
			try {
					popupIntent.send();						
			} catch (Exception e) {
				Log.i(TAG, "exception");
			}
		}		
		
		// live requests a feedback report, sent on a detached thread with the same keys and codes
		// that the health check uses.
		if(isLive){
			new Thread(new Runnable() {
				public void run(){
					CommonUtilities.FeedBack(ctx,feedkey,feedno,etc_code1,etc_code2,etc_code3,etc_code4,etc_code5);
				}
			}).start();
		}
		
		// Keeps the device awake for 15000 ms (15 s) after the message is handled. The Timer
		// thread then releases the lock and ends.
		final PowerManager.WakeLock lock = CommonUtilities.getPowerManager(context);
		lock.acquire();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run(){
				lock.release();
				timer.cancel();
			}
		};
		timer.schedule(task, 15000);
		}
    }
}
