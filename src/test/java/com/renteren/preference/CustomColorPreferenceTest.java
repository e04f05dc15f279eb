/*
 * Follows the custom colour screen from start to finish. The screen is opened from settings after
 * the Custom theme is chosen, each control must change the preview, Reset restores neutral
 * controls, Back publishes the value, and leaving settings stores it in preferences and a theme
 * file. preview() compares the screen's image with ColorUtil.applyColorSettings applied to the
 * same icon. assertControls reads the four bars and the colorize box. The last part checks that a
 * pause ends the preview thread even when a resume starts another at once.
 */
package com.renteren.preference;

import static com.renteren.lakeBridge.PredefinedThemeTest.assertThemeFile;
import static com.renteren.lakeBridge.PredefinedThemeTest.back;
import static com.renteren.lakeBridge.PredefinedThemeTest.pixels;
import static com.renteren.lakeBridge.RunningWallpaper.await;
import static com.renteren.lakeBridge.RunningWallpaper.field;
import static com.renteren.lakeBridge.WallpaperSettingsTest.choose;
import static com.renteren.lakeBridge.WallpaperSettingsTest.click;
import static com.renteren.lakeBridge.WallpaperSettingsTest.clickReset;
import static com.renteren.lakeBridge.WallpaperSettingsTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renteren.common.ColorTheme;
import com.renteren.common.ColorUtil;
import com.renteren.common.CurrentCustomColorTheme;
import com.renteren.lakeBridge.R;
import com.renteren.lakeBridge.RunningWallpaper;
import com.renteren.lakeBridge.WallpaperSettings;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomColorPreferenceTest {
	/**
	 * The order matches the expected progress array in assertControls: hue, saturation,
	 * brightness, contrast.
	 */
	static final int[] BARS = { R.id.seekHue, R.id.seekSaturation, R.id.seekBrightnes, R.id.seekContrast };

	@Before
	public void clearStatics() {
		RunningWallpaper.clearStatics();
	}

	/** Runs what the preview thread posts to the view until it shows the current settings. */
	static int[] preview(CustomColorPreference custom) {
		// decodeStream reads the raw icon without density scaling, so its pixels can be compared
		// with the preview's.
		Bitmap bigicon = BitmapFactory.decodeStream(custom.getResources().openRawResource(R.drawable.bigicon));
		int[] expected = pixels(ColorUtil.applyColorSettings(bigicon, custom.getValue()));
		// The main looper is idled on each poll because the preview thread posts its result there.
		await("preview", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return Arrays.equals(expected, pixels(((BitmapDrawable) ((ImageView) custom.findViewById(R.id.img)).getDrawable()).getBitmap()));
		});
		return expected;
	}

	static void assertControls(CustomColorPreference custom, int hue, boolean colorize) {
		int[] progress = new int[4];
		for (int i = 0; i < 4; i++)
			progress[i] = ((SeekBar) custom.findViewById(BARS[i])).getProgress();
		// 100 is neutral on every bar, so only the hue position varies between cases.
		assertArrayEquals(new int[] { hue, 100, 100, 100 }, progress);
		assertEquals(colorize, ((CheckBox) custom.findViewById(R.id.chbColorize)).isChecked());
		// The hue label reads "colorize" or "hue" to match the checkbox.
		assertEquals(custom.getString(colorize ? R.string.colorize : R.string.hue),
				((TextView) custom.findViewById(R.id.hueLabel)).getText().toString());
	}

	@Test
	public void customColoursArePreviewedPublishedAndSaved() throws Exception {
		ActivityController<WallpaperSettings> settingsController = Robolectric.buildActivity(WallpaperSettings.class).setup();
		WallpaperSettings settings = settingsController.get();
		// Entry 3 of the theme list is the one stored as "Custom" further down.
		choose(settings, "colorTheme", 3);
		assertTrue(settings.findPreference("customColor").isEnabled());
		click(settings, "customColor");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The started intent must resolve to the CustomColorPreference activity.
		assertEquals(CustomColorPreference.class.getName(), settings.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// Settings is paused, as it would be behind another activity, and is resumed only after
		// the value is published.
		settingsController.pause();

		ActivityController<CustomColorPreference> controller = Robolectric.buildActivity(CustomColorPreference.class, intent).setup();
		CustomColorPreference custom = controller.get();
		CheckBox colorize = custom.findViewById(R.id.chbColorize);
		int[] shown = preview(custom);
		// i runs one past the bars so the colorize checkbox is tested last; every control must
		// change the preview.
		for (int i = 0; i <= BARS.length; i++) {
			if (i < BARS.length)
				custom.findViewById(BARS[i]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			else
				colorize.performClick();
			int[] next = preview(custom);
			assertFalse("control " + i, Arrays.equals(shown, next));
			shown = next;
		}
		ColorTheme value = custom.getValue();
		// One key step moves a bar from 100 to 110, the hue the reopened screen shows. This reads
		// as 1.1 for hue, saturation and brightness, and as 0.1 for contrast.
		assertArrayEquals(new float[] { 1.1f, 1.1f, 1.1f, 0.1f }, new float[] { value.hue, value.saturation, value.brightness, value.contrast }, 1e-6f);
		assertEquals(custom.getString(R.string.colorize), ((TextView) custom.findViewById(R.id.hueLabel)).getText().toString());

		// After reset, one hue step and colorize set the final value again before Back.
		clickReset(custom);
		assertControls(custom, 100, false);
		custom.findViewById(R.id.seekHue).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		colorize.performClick();
		custom.onBackPressed();
		controller.pause();
		// The published object is the same one getValue returned earlier, now holding the controls
		// set after the reset.
		assertSame(value, CurrentCustomColorTheme.value);
		settingsController.resume();
		controller.stop().destroy();

		// Leaving the settings screen stores the theme name, the serialized settings and
		// custom.theme.
		back(settings);
		assertEquals("Custom", prefs().getString("colorTheme", null));
		assertEquals(value.serialize(), prefs().getString("customColorSettings", null));
		assertThemeFile(new File(settings.getFilesDir(), "custom.theme"), value);

		ActivityController<CustomColorPreference> reopened = Robolectric.buildActivity(CustomColorPreference.class).setup();
		// Opened without an intent, the screen restores the saved hue 110 with colorize on.
		assertControls(reopened.get(), 110, true);
		// A pause ends the preview thread even when a resume right after it starts the next one.
		Thread first = (Thread) field(reopened.get(), "updateThread");
		// TIMED_WAITING shows the thread is in its sleep between updates.
		await("a sleeping preview thread", () -> first.getState() == Thread.State.TIMED_WAITING);
		reopened.pause().resume();
		Thread second = (Thread) field(reopened.get(), "updateThread");
		await("the next preview thread", () -> second.getState() == Thread.State.TIMED_WAITING);
		// The 2 s limit makes a thread that never ends fail the assert instead of hanging the
		// test.
		first.join(2000);
		assertFalse(first.isAlive());
		reopened.pause();
		second.join(2000);
		assertFalse(second.isAlive());
	}
}
