/*
 * Test helpers that launch Intro and then Main as the app would, and wait for background work and
 * started activities. They run a local server over either the shipped data or a replaced
 * update.json, press dialog buttons and call the JavaScript bridge by reflection. Each waiting
 * helper idles the main looper afterwards, so posted results reach the activities before
 * assertions.
 */
package com.sylemex.playtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.sylemex.server.PlayTVServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The host's part for the tests: the launch, waiting, the server stand-in and the page's calls. */
final class Host {
	static final String SITE = "http://localhost:18080/?from=app";

	/** Runs the main looper after every queued AsyncTask has finished its background work. */
	static void settle() throws Exception {
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker finishes only after
		// every task queued before it, and the idle then runs their onPostExecute; past 30 s get
		// throws TimeoutException.
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		marker.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intro startIntro() throws Exception {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// Waits for Intro's update-check future before idling, so its posted results are applied.
		intro.packageUpdater.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return intro;
	}

	/** Waits for the intent that the activity starts, e.g. from Intro's delay thread. */
	static Intent awaitStarted(Activity activity) throws Exception {
		// Polls 200 times at 50 ms, up to about ten seconds.
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) return intent;
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	static Main startMain() throws Exception {
		Intent intent = awaitStarted(startIntro());
		// Main gets exactly the intent Intro started, extras included.
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		settle();
		return main;
	}

	/** The server stand-in on its default port; updateJson replaces the shipped update.json. */
	static PlayTVServer server(String updateJson) throws Exception {
		File data = new File("stubs/server/data");
		if (updateJson != null) {
			// A temp copy leaves the shipped data untouched, and the APK is copied so the
			// directory still serves it.
			File dir = Files.createTempDirectory("playtv").toFile();
			Files.copy(new File(data, "playtv.apk").toPath(), new File(dir, "playtv.apk").toPath());
			Files.write(new File(dir, "update.json").toPath(), updateJson.getBytes("UTF-8"));
			data = dir;
		}
		// Callers must stop the server, as MainTest does in @After.
		PlayTVServer server = new PlayTVServer(PlayTVServer.DEFAULT_PORT, data);
		server.start();
		return server;
	}

	static AlertDialog clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		// Idling lets the button's handlers take effect before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static WebView webView(Main main) {
		return (WebView) main.findViewById(R.id.webView1);
	}

	/** The page's JavaScript calling the object registered as "Android". */
	static Object js(Main main, String method, Object... args) throws Exception {
		Object bridge = shadowOf(webView(main)).getJavascriptInterface("Android");
		// Takes the first declared method with this name and argument count, so overloads of equal
		// arity are ambiguous; setAccessible also allows non-public methods.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(method);
	}
}
