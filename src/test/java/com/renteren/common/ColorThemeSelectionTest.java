/*
 * Opens the settings screen and checks that picking each colour theme updates its summary, enables
 * the custom-colour entry for Custom alone, and stores nothing until the screen is left.
 */
package com.renteren.common;

import static com.renteren.lakeBridge.WallpaperSettingsTest.choose;
import static com.renteren.lakeBridge.WallpaperSettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.Preference;

import com.renteren.lakeBridge.WallpaperSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeSelectionTest {

	@Test
	public void summaryNamesTheChoiceAndOnlyCustomEnablesItsEntry() {
		// setup() takes the activity through create, start and resume, so the preferences exist
		// before they are looked up.
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		Preference theme = settings.findPreference("colorTheme"), custom = settings.findPreference("customColor");
		assertEquals("Selected: Natural", theme.getSummary().toString());
		assertFalse(custom.isEnabled());
		String[] names = { "Natural", "Grayscale", "Sepia", "Custom" };
		// Custom comes first, so the entry is seen switching on and then off again, and the loop
		// ends on Natural, the starting choice.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			choose(settings, "colorTheme", i);
			assertEquals("Selected: " + names[i], theme.getSummary().toString());
			assertEquals(i == 3, custom.isEnabled());
		}
		// The choice is stored only when the screen is left; until then the default stays.
		assertEquals("Natural", prefs().getString("colorTheme", null));
	}
}
