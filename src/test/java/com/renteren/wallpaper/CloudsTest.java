/*
 * Checks that Clouds.setFlow turns a speed and a named wind direction into a per-second flow along
 * x and y, reading the private results back by field name.
 */
package com.renteren.wallpaper;

import static com.renteren.lakeBridge.RunningWallpaper.field;
import static org.junit.Assert.assertEquals;

import com.renteren.lakeBridge.RunningWallpaper;
import com.renteren.opengl.ShaderProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudsTest {

	@Before
	public void clearStatics() {
		RunningWallpaper.clearStatics();
	}

	@Test
	public void eachWindDirectionSetsItsFlowScaledBySpeed() {
		Clouds clouds = new Clouds(new ShaderProgram("", ""), "sTexture", null, 0, 0);
		// At speed 2 the expected flow is 0.04 along the wind's own axis and 0.012 across it, that
		// is 0.02 and 0.006 per unit of speed, with the sign giving the way it blows.
		assertFlow(clouds, "ToMe", 0.012f, 0.04f);
		assertFlow(clouds, "Away", 0.012f, -0.04f);
		assertFlow(clouds, "Left", 0.04f, 0.012f);
		assertFlow(clouds, "Right", -0.04f, -0.012f);
	}

	/**
	 * One Clouds object is reused for every direction, so each setFlow call has to overwrite both
	 * components rather than add to them.
	 */
	private static void assertFlow(Clouds clouds, String direction, float x, float y) {
		clouds.setFlow(2f, direction);
		assertEquals(direction, x, (Float) field(clouds, "flowXPerSec"), 1e-6f);
		assertEquals(direction, y, (Float) field(clouds, "flowYPerSec"), 1e-6f);
	}
}
