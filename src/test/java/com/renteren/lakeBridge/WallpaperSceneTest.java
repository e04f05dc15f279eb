/*
 * Starts the wallpaper and checks four things: the scene is built; trees, clouds and water advance
 * when the Robolectric clock moves; the tree sway phase stays within one cycle after ten hours;
 * and every managed texture reports the size of its resource. The renderer runs on the GL thread,
 * so each animation check is an await that polls reflected fields until a frame has applied the
 * change.
 */
package com.renteren.lakeBridge;

import static com.renteren.lakeBridge.RunningWallpaper.await;
import static com.renteren.lakeBridge.RunningWallpaper.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.renteren.opengl.Texture;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WallpaperSceneTest {

	@Test
	public void sceneIsBuiltAndAnimates() {
		try (RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920)) {
			LakeBridgeRendererTrial renderer = wallpaper.renderer();
			assertNotNull(field(renderer, "root"));
			assertEquals(5, ((List<?>) field(renderer, "trees")).size());
			// 1080 is 360dp at xxhdpi, the width set by the class's @Config.
			assertEquals(1080, field(renderer, "displayWidth"));

			Object tree = ((List<?>) field(renderer, "trees")).get(0);
			Object clouds = field(renderer, "clouds");
			Object water = field(renderer, "waterGroup");
			// All three must have drawn at least once, so the values taken next are real frame
			// values to compare against.
			await("a drawn scene", () -> (Integer) field(tree, "passCount") > 0 && (Integer) field(clouds, "passCount") > 0
					&& (Integer) field(water, "passCount") > 0);
			float pass = (Float) field(tree, "pass"), flowY = (Float) field(clouds, "flowY"), flow = (Float) field(water, "flow");
			// Only "greater than" is asserted, not an amount, so any positive advance passes.
			ShadowSystemClock.advanceBy(Duration.ofMillis(500));
			await("tree sway", () -> (Float) field(tree, "pass") > pass);
			await("cloud flow", () -> (Float) field(clouds, "flowY") > flowY);
			await("water flow", () -> (Float) field(water, "flow") > flow);

			// After hours of running the sway phase stays within one cycle.
			ShadowSystemClock.advanceBy(Duration.ofHours(10));
			// Waits for the frame that saw the ten-hour jump, so the phases read next come after
			// it.
			await("a frame after hours", () -> (Long) field(tree, "prevPassTime") == SystemClock.elapsedRealtime());
			// The GL thread adds to the list while the test thread reads its size, hence a
			// thread-safe list.
			List<Float> passes = new CopyOnWriteArrayList<>();
			// Runs on the GL thread once that frame is done.
			wallpaper.surfaceView().queueEvent(() -> {
				for (Object each : (List<?>) field(renderer, "trees"))
					passes.add((Float) field(each, "pass"));
			});
			await("the trees' phases", () -> passes.size() == 5);
			for (float each : passes)
				assertTrue(each + " within one cycle", each < 2 * Math.PI);

			for (Texture texture : Texture.managedTextures) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the dimensions are decoded. Each texture must report the same width and
				// height that decodeResource gives for its resource id.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), texture.getTexResourceId(), options);
				assertEquals(options.outWidth, texture.getWidth());
				assertEquals(options.outHeight, texture.getHeight());
			}
		}
	}
}
