/*
 * Tests SettingActivity under Robolectric: reaching it from MainActivity's settings button,
 * clearing the cache folder, and the feedback button's call.
 */
package com.app.webnavs.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.app.webnavs.MainActivity;
import com.app.webnavs.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Test
	public void settingsButtonOpensSettingsWithTheVersion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnSetting).performClick();
		// The click only records the intent; the settings activity is then built from it by hand.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// Building with the captured intent starts the activity the way the click would have.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertEquals("版本: 1.0", ((TextView) settings.findViewById(R.id.textVersion)).getText().toString());
	}

	@Test
	public void clearEmptiesTheCacheFolder() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A nested folder with a file inside checks that clearing removes folders too, not only
		// top-level files.
		File nested = new File(settings.getCacheDir(), "pages/images");
		assertTrue(nested.mkdirs() && new File(nested, "a.png").createNewFile());
		assertTrue(new File(settings.getCacheDir(), "b.html").createNewFile());
		settings.findViewById(R.id.btnClear).performClick();
		// The cache folder itself remains but is empty afterwards, and a toast reports success.
		assertArrayEquals(new String[0], settings.getCacheDir().list());
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackButtonReachesFeedbackAgent() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btnFeedback).performClick();
		// The feedback call is seen through its log line, which is tagged FeedbackAgent and names
		// the calling activity.
		assertEquals("startFeedbackActivity " + SettingActivity.class.getName(),
				ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg);
	}
}
