package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the legacy AdMob SDK's AdView. There is no ad network here, so loadAd reports
 * onReceiveAd to the listener, on the main thread, as the SDK would once an ad arrived.
 */
public class AdView extends FrameLayout implements Ad {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onReceiveAd(AdView.this);
			}
		});
	}

	/**
	 * Only drops the listener, so an onReceiveAd still pending after destroy is skipped.
	 */
	public void destroy() {
		adListener = null;
	}
}
