/*
 * Fetches banner settings as JSON from the server address in the banner string resource, with a
 * progress dialog showing while the request runs. onPreExecute shows the dialog and doInBackground
 * downloads and parses the response on a worker thread. onPostExecute then reads six banner fields
 * on the UI thread, stores the second banner's values and closes the dialog. A failed, empty or
 * unparsable download calls cancel, so the dialog is closed from onCancelled instead.
 */
package com.sylemex.module.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylemex.module.common.CommonUtilities;
import com.sylemex.module.common.URLConn;
import com.sylemex.playtv.R;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerChkTask extends AsyncTask<Void, Void, JSONObject> {
	
	Context context = null;
	ProgressDialog progressDialog = null;
	String jsonResult = "";
	
	AdView adView;
	
	LinearLayout lTopBanner;
	ImageView ivTopBanner;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public BannerChkTask(Context context, AdView adView, LinearLayout ltop, ImageView iv) {
		this.context = context;
		this.adView = adView;
		this.lTopBanner = ltop;
		this.ivTopBanner = iv;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		JSONObject result = null;
		
		// The request sends an empty parameter string and waits up to URLConn.CONNECT_TIMEOUT,
		// which is 15 * 1000 = 15000 ms.
		jsonResult = CommonUtilities.requestJsonData(context.getString(R.string.banner), "", URLConn.CONNECT_TIMEOUT);
		
		// A null or empty response, or text that isn't valid JSON, calls cancel(false): the worker
		// finishes, but AsyncTask then calls onCancelled rather than onPostExecute, so the null
		// result never reaches the banner code.
		if(jsonResult != null && !jsonResult.equals("")) {
			try {
				result = new JSONObject(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
				this.cancel(false);
			}
			
		} else {
			this.cancel(false);
		}
		
		return result;
	}
	

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if(progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// setContentView comes after show() because ProgressDialog builds its default view when
		// first shown; calling it afterwards puts the custom progress_dialog layout in its place.
		progressDialog.setContentView(R.layout.progress_dialog);
	}
	
	String show1, img1, link1, show2, img2, link2;

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		if(result != null && !isCancelled()) {

			// The fields are reset first because getString throws at the first missing key. For
			// example, if link1 is absent, show1 and img1 keep their values, link1 through link2
			// stay empty, and the ENDBANNER_POP keys are not written.
			show1 = ""; img1 = ""; link1 = "";
			show2 = ""; img2 = ""; link2 = "";
			
			try {
				show1 = result.getString("show1").trim();
				img1 = result.getString("img1").trim();
				link1 = result.getString("link1").trim();
				show2 = result.getString("show2").trim();
				img2 = result.getString("img2").trim();
				link2 = result.getString("link2").trim();
				
				// The second banner's show flag, image and link are passed to setKeyValue under
				// the ENDBANNER_POP keys through the application context; nothing in this class
				// displays them.
				CommonUtilities.setKeyValue(context.getApplicationContext(), "ENDBANNER_POP_SHOW", show2);
				CommonUtilities.setKeyValue(context.getApplicationContext(), "ENDBANNER_POP_IMG", img2);
				CommonUtilities.setKeyValue(context.getApplicationContext(), "ENDBANNER_POP_LINK", link2);
				
			} catch (JSONException e) {
				e.printStackTrace();
				this.cancel(false);
					
			} catch(Exception e) {
				e.printStackTrace();
				this.cancel(false);
			}
			
			if(show1 == null || show1.equals("")) {

			} else {
				if(show1.equals("")) {
					adView.setVisibility(View.VISIBLE);
					
				} else if(setLanguageBanner() && show1.equals("") && img1 != null && !img1.equals("")) {
					if(!link1.equals("") && link1 != null) {
						lTopBanner.setVisibility(View.VISIBLE);
						
						setImageLoader(ivTopBanner, img1, link1);
						
					}
				}
			}
			
			// Only an uncancelled, non-null result gets here; cancelled runs close the dialog in
			// onCancelled.
			if(progressDialog != null) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
	    }
	}
	
	/**
	 * Loads imgurl into iv asynchronously through the ImageLoader singleton. The image becomes
	 * tappable, opening linkurl with an ACTION_VIEW intent, only after a successful load, so a
	 * failed or cancelled load leaves no click handler.
	 */
	public void setImageLoader(final ImageView iv, String imgurl, final String linkurl) {
		

		imageLoader.displayImage(imgurl, iv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
		                intent.setData(Uri.parse(linkurl));
		                context.startActivity(intent);
					}
				});
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	/**
	 * Returns true only when the value stored under "Locale" equals the empty string, and false
	 * for any other value.
	 */
	public boolean setLanguageBanner() {
		boolean bBanner = false;
		
		if(CommonUtilities.getKeyValue(context, "Locale").equals("")) {
			bBanner = true;
		} else {
			bBanner = false;
		}
		
		return bBanner;
	}
	
	
}
