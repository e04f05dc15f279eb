/*
 * Starts the full settings screen, the lite settings screen and the custom colour screen under
 * Robolectric and checks that each one inflates from the packaged resources with its expected
 * starting values.
 */
package com.renteren.lakeBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.ListPreference;
import android.widget.SeekBar;

import com.renteren.preference.CustomColorPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen starts as the host starts it, from the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {

	@Test
	public void settingsInflateWithTheirLists() {
		// setup() runs the activity through create, start and resume, so the preference hierarchy
		// exists before findPreference is called.
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		ListPreference wind = (ListPreference) settings.findPreference("windDirection");
		// "ToMe" and "Natural" are the values the reset test in WallpaperSettingsTest also expects
		// as defaults.
		assertEquals(4, wind.getEntries().length);
		assertEquals("ToMe", wind.getValue());
		assertEquals("Natural", ((ListPreference) settings.findPreference("colorTheme")).getValue());

		WallpaperSettingsLite lite = Robolectric.buildActivity(WallpaperSettingsLite.class).setup().get();
		assertNotNull(lite.findPreference("contactUs"));

		CustomColorPreference custom = Robolectric.buildActivity(CustomColorPreference.class).setup().get();
		// 100 is the neutral position of each colour bar, the same value assertControls expects
		// after a reset.
		assertEquals(100, ((SeekBar) custom.findViewById(R.id.seekContrast)).getProgress());
	}
}
