/*
 * Tests how SlidingGroup settles after a drag. Each case sets a page offset, scrolls horizontally
 * and releases, then checks the offset the snap animation starts from, the stop it heads for,
 * clamping at 0 and 1, and that a snap already at its target ends without pulling later page
 * changes back.
 */
package com.renteren.wallpaper;

import static com.renteren.lakeBridge.RunningWallpaper.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import com.renteren.lakeBridge.RunningWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingGroupTest {

	@Before
	public void clearStatics() {
		RunningWallpaper.clearStatics();
	}

	/** Drags from a page offset and lets go. */
	private static SlidingGroup released(float offset, float scroll) {
		SlidingGroup group = new SlidingGroup();
		group.onOffsetChange(new WallpaperOffsetChange(offset, 0, 0.5f, 0, 0, 0));
		group.onScroll(scroll, 0);
		group.onUntouch();
		return group;
	}

	/** Returns the offset a released group animates from and the one it snaps to. */
	private static float[] release(float offset, float scroll) {
		SlidingGroup group = released(offset, scroll);
		// The scroll moves the offset by minus half its amount: from 0, a scroll of -0.2 starts
		// the snap at 0.1.
		return new float[] {(Float) field(group, "horizontalOffset"), (Float) field(group, "targetHorOffset")};
	}

	@Test
	public void aLongDragSnapsToTheNextStopInItsDirectionAndAShortOneReturns() {
		// The expected targets show stops at 0, 0.5 and 1. A drag of 0.1 (scroll ±0.2) moves on to
		// the next stop in its direction, while from 0.5 a drag of 0.075 (scroll 0.15) falls back
		// to 0.5.
		assertArrayEquals(new float[] {0.1f, 0.5f}, release(0, -0.2f), 1e-6f);
		assertArrayEquals(new float[] {0.6f, 1f}, release(0.5f, -0.2f), 1e-6f);
		assertArrayEquals(new float[] {0.9f, 0.5f}, release(1, 0.2f), 1e-6f);
		assertArrayEquals(new float[] {0.4f, 0f}, release(0.5f, 0.2f), 1e-6f);
		assertArrayEquals(new float[] {0.425f, 0.5f}, release(0.5f, 0.15f), 1e-6f);
	}

	@Test
	public void theReleasedPositionIsClampedToTheEnds() {
		// 0 - 0.4/2 = -0.2 is clamped to 0, and 1 + 0.4/2 = 1.2 is clamped to 1. So each release
		// starts exactly at its target.
		assertArrayEquals(new float[] {0f, 0f}, release(0, 0.4f), 0);
		assertArrayEquals(new float[] {1f, 1f}, release(1, -0.4f), 0);
	}

	@Test
	public void aSnapThatStartsAtItsTargetEndsAndLeavesLaterPageChangesAlone() {
		SlidingGroup group = released(1, -0.4f);
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		// The first draw finds the snap already at 1 and must end it. The draw after moving to
		// page 0.5 must then leave the offset at 0.5 instead of animating it back to 1.
		group.draw(identity, identity, false);
		group.onOffsetChange(new WallpaperOffsetChange(0.5f, 0, 0.5f, 0, 0, 0));
		group.draw(identity, identity, false);
		assertEquals(0.5f, (Float) field(group, "horizontalOffset"), 0);
	}
}
