package com.sylemex.playtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.module.common.CommonUtilities;
import com.sylemex.module.common.NotiPopup;
import com.sylemex.server.PlayTVServer;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Push registration, messages, the popup and the callbacks, with the push service's intents. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Action strings the push service uses; the stub GCMBaseIntentService routes intents to the
	 * registration or the message callbacks on exactly these.
	 */
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow records every notification posted. The tests look them up by id 1001, the id
	 * every push here is expected to reuse.
	 */
	ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	PlayTVServer server;

	@Before
	public void startServer() throws Exception {
		// A null update JSON lets Intro go on to Main without any update dialog, as UpdaterTest
		// shows, so the push tests start free of one.
		server = Host.server(null);
	}

	@After
	public void stopServer() {
		// @After runs even when a test fails, so the server is always stopped before the next test
		// obtains another.
		server.stop();
	}

	/** The push service delivering an intent with string extras given as name, value pairs. */
	static void deliver(String action, String... extras) {
		Intent intent = new Intent(action);
		// Extras come in name, value order, so an odd count throws ArrayIndexOutOfBoundsException.
		// For example, deliver(REGISTRATION, "registration_id", "reg-1") puts the single extra
		// registration_id=reg-1.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// setupService creates the real service and runs its onCreate. The intent is then handled
		// directly on the test thread, so the callbacks have finished by the time deliver returns.
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(intent);
	}

	static String today() {
		// Same yyyyMMdd form that the app stores under LIVEDATE, so the two can be compared as
		// strings.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	String awaitReport() throws Exception {
		// Polls at most 200 times at 50 ms, about 10 seconds. If no report has arrived by then,
		// get(0) throws IndexOutOfBoundsException and the test fails.
		for (int i = 0; i < 200 && server.reports.isEmpty(); i++) Thread.sleep(50);
		return server.reports.get(0);
	}

	@Test
	public void startRegistersAndTheNewIdReachesTheServer() throws Exception {
		Host.awaitStarted(Host.startIntro());
		// Starting Intro is expected to ask for a registration: the next started service must be
		// the REGISTER intent carrying the app's sender id.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(app.getString(R.string.gcm_sender_id), request.getStringExtra("sender"));
		assertEquals(today(), CommonUtilities.getKeyValue(app, "LIVEDATE"));
		// The first start also records today's date and resets LATEST_URL_TIME to "0".
		assertEquals("0", CommonUtilities.getKeyValue(app, "LATEST_URL_TIME"));

		// Asserted right after deliver with no polling, so the register call must finish inside
		// onRegistered. It must also set the registered-on-server flag.
		deliver(REGISTRATION, "registration_id", "reg-1");
		assertTrue(server.registered.contains("reg-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void anExistingIdIsResentOnceADay() throws Exception {
		// Stores reg-2 as the registration id, so the next start sees an existing id instead of
		// asking for a new one.
		deliver(REGISTRATION, "registration_id", "reg-2");
		server.registered.clear();
		// An older LIVEDATE marks the id as not yet sent today, which is what makes the start
		// resend it.
		CommonUtilities.setKeyValue(app, "LIVEDATE", "20000101");
		Host.awaitStarted(Host.startIntro());
		assertTrue(server.registered.contains("reg-2"));
		assertEquals(today(), CommonUtilities.getKeyValue(app, "LIVEDATE"));
		// With an id already stored, no REGISTER service is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		server.registered.clear();
		// A second start on the same day finds LIVEDATE equal to today and sends nothing.
		Host.awaitStarted(Host.startIntro());
		assertTrue(server.registered.isEmpty());
	}

	@Test
	public void unregistrationTellsTheServerOnlyWhenRegisteredThere() {
		deliver(REGISTRATION, "registration_id", "reg-3");
		// Clearing the flag that onRegistered set makes the following unregistration skip the
		// server, so reg-3 stays registered there.
		GCMRegistrar.setRegisteredOnServer(app, false);
		deliver(REGISTRATION, "unregistered", "com.sylemex.playtv");
		assertTrue(server.registered.contains("reg-3"));

		// This time the flag is left as onRegistered set it. Unregistering must then remove reg-4
		// from the server and clear the flag.
		deliver(REGISTRATION, "registration_id", "reg-4");
		deliver(REGISTRATION, "unregistered", "com.sylemex.playtv");
		assertFalse(server.registered.contains("reg-4"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void messageNotifiesWithRingVibrateFeedbackAndWakeLock() throws Exception {
		deliver(REGISTRATION, "registration_id", "reg-5");
		// sbarOnly with ring and vibrate: posts a status bar notification only. The feedkey and
		// feedno extras come back in the feedback report.
		deliver(RECEIVE, "msgType", "noti", "notiType", "sbarOnly", "title", "Title", "msg", "Message", "notimsg", "Ticker",
				"iconType", "link", "ring", "true", "vibrate", "true", "live", "true", "feedkey", "fk1", "feedno", "7");
		Notification notification = notifications.getNotification(1001);
		assertEquals(R.drawable.linkicon, notification.icon);
		// ring and vibrate map to DEFAULT_SOUND and DEFAULT_VIBRATE combined.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		assertEquals("Title", shadowOf(notification).getContentTitle());
		assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Only the start of the report is checked: regId, feedkey and feedno in that order.
		// Anything after them is not checked.
		assertTrue(awaitReport().startsWith("feedback regId=reg-5&feedkey=fk1&feedno=7&"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// sbarOnly must not open a popup activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// No iconType, or an empty one, takes the app icon.
		deliver(RECEIVE, "msgType", "noti", "notiType", "sbarOnly", "title", "T", "msg", "M", "notimsg", "N");
		assertEquals(R.drawable.icon, notifications.getNotification(1001).icon);
		deliver(RECEIVE, "msgType", "noti", "notiType", "sbarOnly", "title", "T", "msg", "M", "notimsg", "N2", "iconType", "");
		// The ticker N2 shows that the message with an empty iconType replaced the one under id
		// 1001 rather than being dropped.
		assertEquals("N2", notifications.getNotification(1001).tickerText);
	}

	@Test
	public void healthCheckOnlyReportsAndIncompleteMessagesAreDropped() throws Exception {
		// healthy=true must send only a healthcheck. regId is empty because nothing was registered
		// in this test and the stub returns "" for an unset id.
		deliver(RECEIVE, "healthy", "true", "msgType", "noti", "notiType", "sbarOnly", "title", "T", "msg", "M",
				"notimsg", "N", "iconType", "link", "feedkey", "hk");
		assertTrue(awaitReport().startsWith("healthcheck regId=&feedkey=hk&"));
		// This message has no title: it must be dropped, with neither a notification nor a popup,
		// even though notiType is both.
		deliver(RECEIVE, "msgType", "noti", "notiType", "both", "msg", "M", "notimsg", "N", "iconType", "link");
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void popupShowsTheMessageAndOkOpensTheLink() {
		// link with notiType both posts a notification and also starts NotiPopup. With only
		// vibrate set, defaults must be DEFAULT_VIBRATE alone.
		deliver(RECEIVE, "msgType", "link", "notiType", "both", "title", "Title", "msg", "Message", "notimsg", "Detail",
				"iconType", "market", "appdata", "localhost:18080/files/event.html", "vibrate", "true");
		assertEquals(Notification.DEFAULT_VIBRATE, notifications.getNotification(1001).defaults);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		NotiPopup popup = Robolectric.buildActivity(NotiPopup.class, intent).setup().get();
		assertEquals("Title", ((TextView) popup.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Detail", ((TextView) popup.findViewById(R.id.textView2)).getText().toString());
		assertEquals(60, ((ImageView) popup.findViewById(R.id.imageView1)).getDrawable().getIntrinsicWidth());

		popup.findViewById(R.id.button1).performClick();
		assertEquals("http://localhost:18080/files/event.html", shadowOf(popup).getNextStartedActivity().getDataString());
		assertNull(notifications.getNotification(1001));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void popupOkOnNotiOpensMainAndCancelJustCloses() {
		// The popup is built directly from an intent here, with no push delivered, so only its
		// button handling is tested.
		Intent intent = new Intent(app, NotiPopup.class).putExtra("msgType", "noti").putExtra("notiTitle", "T");
		NotiPopup popup = Robolectric.buildActivity(NotiPopup.class, intent).setup().get();
		popup.findViewById(R.id.button1).performClick();
		assertEquals(Main.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// A fresh popup is needed because the first one is already finishing after its OK click.
		popup = Robolectric.buildActivity(NotiPopup.class, intent).setup().get();
		popup.findViewById(R.id.button2).performClick();
		assertTrue(popup.isFinishing());
		// Cancel only closes the popup; nothing new is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	static boolean logged(String message) {
		// Only entries under the tag "test" count, so a match logged under another tag is not
		// found.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
			if (item.msg.equals(message)) return true;
		}
		return false;
	}

	@Test
	public void callbacksLogDeletedMessagesAndErrors() {
		// The stub parses total_deleted, here 3, into the count given to onDeletedMessages.
		deliver(RECEIVE, "message_type", "deleted_messages", "total_deleted", "3");
		// In the stub, SERVICE_NOT_AVAILABLE goes to onRecoverableError, and any other error, such
		// as INVALID_SENDER, goes to onError.
		deliver(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
		deliver(REGISTRATION, "error", "INVALID_SENDER");
		assertTrue(logged(app.getString(R.string.gcm_deleted, 3)));
		assertTrue(logged(app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE")));
		assertTrue(logged("Received error: INVALID_SENDER"));
	}
}
