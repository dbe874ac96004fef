/*
 * Shows a notification as a popup screen built from Intent extras: a title, a detail text and an
 * icon chosen by iconType. The confirm button acts on msgType, then cancels the notification whose
 * ID comes from the gcm_noti_id string resource, and closes the screen; the cancel button only
 * closes it. onStart and onStop report the screen to EasyTracker analytics.
 */
package com.sylemex.module.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.playtv.Main;
import com.sylemex.playtv.R;
import com.google.analytics.tracking.android.EasyTracker;

public class NotiPopup extends Activity {
	/**
	 * Holds this activity so the anonymous click listener can use it as a Context.
	 */
	Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.popup);
		
		Bundle bun = getIntent().getExtras();
		
		final String msgType = bun.getString("msgType");
		final String appData = bun.getString("appData");
		String notiTitle = bun.getString("notiTitle");
		String notiMessage = bun.getString("notiMessage");
		String notiMessageDetail = bun.getString("notiMessageDetail");
		String iconType = bun.getString("iconType");
		
		Log.i("test", "popup2로 넘어온 데이터");
		Log.i("test", "msgType:" + msgType);
		Log.i("test", "appData:" + appData);
		Log.i("test", "notiTitle:" + notiTitle);
		Log.i("test", "notiMessage:" + notiMessage);
		Log.i("test", "notiMessageDetail:" + notiMessageDetail);
		Log.i("test", "iconType:" + iconType);
		
		TextView txview1 = (TextView)findViewById(R.id.textView1);
		txview1.setText(notiTitle);
		
		TextView txview2 = (TextView)findViewById(R.id.textView2);
		// notiMessage is only logged; the second text view shows notiMessageDetail.
		txview2.setText(notiMessageDetail);
		
		ImageView imgView = (ImageView)findViewById(R.id.imageView1);
		
		// A null or empty iconType leaves whatever image the popup layout sets. "link" and
		// "market" pick their own drawables, and any other value falls back to the app icon; each
		// is scaled to 60 by 60 pixels with filtering.
		if( iconType != null && !"".equals(iconType)) {
			if("link".equals(iconType)) {
				Log.i("test", "링크아이콘으로 설정.");
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.linkicon);
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 60, 60, true);
				imgView.setImageBitmap(resizedbitmap);
			}
			else if("market".equals(iconType)) {
				Log.i("test", "마켓아이콘으로 설정");
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.marketicon);
                Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 60, 60, true);
                imgView.setImageBitmap(resizedbitmap);
			}
			else {
				Log.i("test", "일반 아이콘으로 설정");
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 60, 60, true);
                imgView.setImageBitmap(resizedbitmap);
			}			
		}
		
		Button confirm = (Button)findViewById(R.id.button1);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				if(msgType.equals("noti")) {
					// Request code 0 with FLAG_ONE_SHOT makes a single-use PendingIntent for Main,
					// and SINGLE_TOP reuses Main if it is already on top instead of stacking a
					// copy. A failure in send is ignored.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Main.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_ONE_SHOT);
					try {
						contentIntent.send();
					} catch (Exception e) {
					}
				}
				else if(msgType.equals("link")) {
					String webURL = "http://" + appData;
					startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(webURL)));
				}
				else if(msgType.equals("update")) {
					// For update messages, appData is the package id placed in a market details
					// URI.
					String marketURL = "market://details?id=" + appData;
					startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(marketURL)));
				}
				// This runs for every msgType, including unknown ones that trigger no action.
				// Integer.valueOf throws NumberFormatException if the resource text isn't numeric.
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				int noti_id = Integer.valueOf(context.getString(R.string.gcm_noti_id));
				notificationManager.cancel(noti_id);
				
				finish();
			}
		});
		
		Button cancel = (Button)findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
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

}
