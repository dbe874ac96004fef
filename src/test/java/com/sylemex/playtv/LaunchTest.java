/*
 * Drives the launch inline, without Host. Intro is created, its update check awaited and its
 * started intent polled for; then Main is built from that intent and both screens are checked.
 */
package com.sylemex.playtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The launch: builds Intro as a phone would, then Main from the intent that Intro started. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void start() throws Exception {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		intro.packageUpdater.get(30, TimeUnit.SECONDS);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = null;
		// Polls up to 200 times at 50 ms for Intro's delayed start.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(intro).getNextStartedActivity();
		}
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		String version = intro.txAppVersionName.getText().toString();
		// The shadow only records the loaded URL and fetches nothing, so no server is needed here.
		String url = shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
		System.out.println("Intro shows: " + version);
		System.out.println("Main loaded: " + url);
		assertEquals("Ver 1.0", version);
		assertEquals("http://localhost:18080/?from=app", url);
		// Intro finishes itself once it hands over to Main.
		assertTrue(intro.isFinishing());
	}
}
