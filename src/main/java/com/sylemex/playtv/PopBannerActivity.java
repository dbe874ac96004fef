/*
 * Both URLs are read from the starting intent once in onCreate. The link is captured for the tap
 * handler, while the image loads asynchronously into bannerImg. The close handler starts Main
 * before finishing this activity, and analytics tracking is paired with onStart and onStop.
 */
package com.sylemex.playtv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * End banner. It shows the image that the banner check stored; a tap opens its link, and close
 * returns to Main with "popexit", which then shows the exit dialog.
 */
public class PopBannerActivity extends Activity {
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playtv_bannerlayout);

		final String linkurl = getIntent().getStringExtra("linkurl");
		ImageView bannerImg = (ImageView) findViewById(R.id.bannerImg);
		imageLoader.displayImage(getIntent().getStringExtra("imgurl"), bannerImg);
		bannerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkurl)));
			}
		});

		ImageButton ibBannerClose = (ImageButton) findViewById(R.id.ibBannerClose);
		ibBannerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PopBannerActivity.this, Main.class);
				intent.putExtra("popexit", true);
				// CLEAR_TOP with SINGLE_TOP reuses the Main already in the task, delivering this
				// intent to its onNewIntent instead of creating a second Main, and removes
				// anything above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the tracker sees exactly the visible span.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
