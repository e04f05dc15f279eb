/*
 * Switches the Robolectric display density and checks the title-bar height Display reports for
 * each one.
 */
package com.renteren.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayTitleBarTest {

	@Test
	public void titleBarHeightFollowsDensity() {
		Application app = RuntimeEnvironment.getApplication();
		String[] qualifiers = { "hdpi", "mdpi", "xxhdpi" };
		int[] heights = { 48, 32, 24 };
		for (int i = 0; i < qualifiers.length; i++) {
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			// Display keeps static metrics, so they are re-read after each qualifier change.
			Display.updateMetrics(app);
			assertEquals(qualifiers[i], heights[i], Display.getTitleBarHeight());
		}
	}
}
