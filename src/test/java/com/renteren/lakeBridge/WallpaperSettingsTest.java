/*
 * Uses the settings screens as a person would: it taps rows, picks list entries in dialogs and
 * selects the Reset menu item, then checks what reaches the shared preferences file and which
 * intents start. prefs, click, choose and clickReset are public static helpers that other tests
 * reuse with any PreferenceActivity. The click helpers idle the main looper afterwards, so posted
 * work such as an opening dialog has run before the caller looks.
 */
package com.renteren.lakeBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	/**
	 * Listed in the same order as the defaults array in the reset test.
	 */
	static final String[] LISTS = { "cloudSpeed", "windDirection", "treesSpeed", "treesSway" };

	public static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. This is the same file name WallpaperJobsTest writes to reach the
		// running wallpaper.
		return RuntimeEnvironment.getApplication().getSharedPreferences("lakebridgewallpapersettings", 0);
	}

	/** Taps the preference's row in the screen's list, as a person does. */
	public static void click(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == activity.findPreference(key)) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		// Reached only when no row holds that preference.
		fail("no row for " + key);
	}

	/** Opens a list preference and taps the entry at index in its dialog; returns the entry count shown. */
	public static int choose(PreferenceActivity activity, String key, int index) {
		click(activity, key);
		// The latest dialog is the one this click opened; index must be below its entry count.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int shown = dialog.getListView().getCount();
		// In a ListPreference dialog, tapping an entry stores its value and closes the dialog.
		shadowOf(dialog).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** Builds the options menu as the window does and selects its Reset item. */
	public static void clickReset(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// Both calls must return true: the menu is created, and FEATURE_OPTIONS_PANEL routes the
		// Reset item as handled.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.butReset)));
	}

	@Test
	public void listsStoreChoicesAndResetRestoresDefaults() {
		// Sepia is stored before the screen opens, so the summary check shows that the screen
		// reads the saved theme when it starts.
		prefs().edit().putString("colorTheme", "Sepia").commit();
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		for (String key : LISTS) {
			ListPreference list = (ListPreference) settings.findPreference(key);
			// The last entry in each list differs from the default, so reset has something to
			// undo.
			int last = list.getEntries().length - 1;
			// The dialog's row count must equal the number of entries, so every entry is shown.
			assertEquals(key, last + 1, choose(settings, key, last));
			assertEquals(key, list.getEntryValues()[last], prefs().getString(key, null));
		}
		Preference theme = settings.findPreference("colorTheme");
		assertEquals("Selected: Sepia", theme.getSummary().toString());

		clickReset(settings);
		String[] defaults = { "0.9", "ToMe", "1.0", "1.0" };
		for (int i = 0; i < LISTS.length; i++)
			assertEquals(LISTS[i], defaults[i], prefs().getString(LISTS[i], null));
		assertEquals("Natural", prefs().getString("colorTheme", null));
		assertEquals("Selected: Natural", theme.getSummary().toString());
		// customColor is enabled only after the Custom theme is chosen, as
		// CustomColorPreferenceTest shows, so the Natural theme leaves it off.
		assertFalse(settings.findPreference("customColor").isEnabled());
	}

	@Test
	public void linksOpenTwitterAndMail() {
		// The full screen and the lite screen must handle both link rows the same way.
		for (Class<? extends PreferenceActivity> screen : java.util.List.of(WallpaperSettings.class, WallpaperSettingsLite.class)) {
			PreferenceActivity activity = Robolectric.buildActivity(screen).setup().get();
			click(activity, "followUs");
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse("http://mobile.twitter.com/example_account"), view.getData());

			click(activity, "contactUs");
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the send intent in EXTRA_INTENT.
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

			// No app resolves the mail chooser.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			ShadowToast.reset();
			click(activity, "contactUs");
			assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
			// Turned off again, so the next screen in the loop starts its intents normally.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

			Preference other = new Preference(activity);
			// A preference that belongs to neither row is not handled (the listener returns false)
			// and starts nothing.
			assertFalse(((Preference.OnPreferenceClickListener) activity).onPreferenceClick(other));
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
		}
	}
}
