/*
 * Checks how Intro chooses the app language and stores it in the "Locale" preference: the system
 * language on a first run, the saved one on later runs. Each run waits until Intro starts its next
 * activity, by which time the language has been applied.
 */
package com.sylemex.playtv;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sylemex.module.common.CommonUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The language at start, first run and later runs. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	Context app = RuntimeEnvironment.getApplication();

	static Intro run() throws Exception {
		Intro intro = Host.startIntro();
		Host.awaitStarted(intro);
		return intro;
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void firstRunStoresTheSystemLanguageAndLaterRunsApplyTheSavedOne() throws Exception {
		run();
		assertEquals("ko", CommonUtilities.getKeyValue(app, "Locale"));
		// The page picked Japanese in Main (getLanguage "jp").
		CommonUtilities.setKeyValue(app, "Locale", "ja");
		Intro later = run();
		assertEquals("ja", later.getResources().getConfiguration().locale.getLanguage());
		assertEquals("ja", CommonUtilities.getKeyValue(app, "Locale"));
	}

	@Test
	public void firstRunMapsChineseLocales() throws Exception {
		// Each case gives the qualifiers, the stored value and the applied locale; Hong Kong
		// Chinese falls back to English.
		String[][] cases = { { "zh-rTW", "zh_rtw", "zh_TW" }, { "zh-rCN", "zh_rcn", "zh_CN" }, { "zh-rHK", "en", "en" } };
		for (String[] c : cases) {
			// Removing INIT_DATA makes every pass a first run again, so the locale from the
			// qualifiers is what gets stored.
			CommonUtilities.setKeyValue(app, "INIT_DATA", null);
			RuntimeEnvironment.setQualifiers(c[0]);
			Intro intro = run();
			assertEquals(c[1], CommonUtilities.getKeyValue(app, "Locale"));
			assertEquals(c[2], intro.getResources().getConfiguration().locale.toString());
		}
	}
}
