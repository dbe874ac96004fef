/*
 * Exercises the shared module classes directly: a CryptUtil round trip, ShortCut's first-launch
 * record, and URLConn against the local server. It then checks the empty or null results each
 * gives on bad input or with no server running.
 */
package com.sylemex.playtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.sylemex.module.common.CryptUtil;
import com.sylemex.module.common.ShortCut;
import com.sylemex.module.common.URLConn;
import com.sylemex.server.PlayTVServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The module calls. */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
	@Test
	public void cryptShortCutAndUrlConn() throws Exception {
		String secret = CryptUtil.encryptData("PlayTV 한글");
		// The cipher text is 32 lowercase hex characters and decrypts back to the input.
		assertTrue(secret.matches("[0-9a-f]{32}"));
		assertEquals("PlayTV 한글", CryptUtil.decryptData(secret));

		Context app = RuntimeEnvironment.getApplication();
		ShortCut.addShortCut(app, app.getPackageName());
		// Adding the shortcut records FIRST_LAUNCH in the Setting preferences and sends no
		// broadcast.
		assertTrue(app.getSharedPreferences("Setting", Context.MODE_PRIVATE).contains("FIRST_LAUNCH"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertTrue(ShortCut.regCheck(app));

		PlayTVServer server = Host.server(null);
		try {
			String banner = new String(Files.readAllBytes(Paths.get("stubs/server/data/banner.json")), "UTF-8").trim();
			// The response body equals the served banner.json, trimmed.
			assertEquals(banner, URLConn.SendData("http://localhost:18080/banner", "", 3000));
			// A path the server lacks gives null.
			assertNull(URLConn.SendData("http://localhost:18080/missing", "", 3000));
			URLConn.SendData("http://localhost:18080/feedback", "feedkey=fk", 3000);
			// The server records the path and the sent data, so the second argument reaches it.
			assertEquals("feedback feedkey=fk", server.reports.get(0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void failuresGiveNothing() {
		assertEquals("", CryptUtil.decryptData("00ff"));
		assertEquals("", CryptUtil.encryptData(""));
		// No server runs in this test, so both calls end in null.
		assertNull(URLConn.SendData("http://localhost:18080/banner", "", 3000));
		assertNull(URLConn.SendData("http://localhost:18080/banner", null, 3000));
	}
}
