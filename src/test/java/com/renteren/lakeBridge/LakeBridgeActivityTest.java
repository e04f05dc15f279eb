package com.renteren.lakeBridge;

import static com.renteren.lakeBridge.RunningWallpaper.await;
import static com.renteren.lakeBridge.RunningWallpaper.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.renteren.opengl.Mesh;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowSystemClock;

/** The launcher screen on a 1080x1920 display, touched as a person touches it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LakeBridgeActivityTest {
	/** The farthest slide: the 960 px landscape is 1.2 view units, the screen 0.5625. */
	private static final float HALF = (1.2f - 0.5625f) / 2;

	private ActivityController<LakeBridgeActivity> controller;
	private GLView20 view;
	private FakeSurfaceHolder holder;
	private Object renderer;
	private Mesh wall, clouds;

	@Before
	public void start() {
		RunningWallpaper.clearStatics();
		// At 10 days of uptime a float holds the clock only to 64 ms.
		ShadowSystemClock.advanceBy(Duration.ofDays(10));
		controller = Robolectric.buildActivity(LakeBridgeActivity.class).setup();
		view = (GLView20) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		holder = (FakeSurfaceHolder) view.getHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
		renderer = field(view, "renderer");
		await("the scene", () -> field(renderer, "clouds") != null && passes() > 0);
		wall = (Mesh) field(renderer, "wallGroup");
		clouds = (Mesh) field(renderer, "clouds");
		frame();
	}

	@After
	public void stop() {
		Thread glThread = (Thread) field(view, "mGLThread");
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
		controller.pause().stop().destroy();
		assertFalse(glThread.isAlive());
	}

	private int passes() {
		return (Integer) field(field(renderer, "clouds"), "passCount");
	}

	/** Draws a frame at the current clock: the clouds draw twice a frame, in the water and the scene. */
	private void frame() {
		int passes = passes();
		view.requestRender();
		await("a frame", () -> passes() >= passes + 2);
	}

	private void advance(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		frame();
	}

	/** One event with a pointer at each x, y 900. */
	private void touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 900;
		}
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, properties,
				coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** Finger down at x, moved to toX and left down. */
	private void drag(float x, float toX) {
		touch(MotionEvent.ACTION_DOWN, x);
		touch(MotionEvent.ACTION_MOVE, toX);
		frame();
	}

	/** n fingers go down one by one, at x 300, 500, 700, and lift in reverse order. */
	private void fingers(int n) {
		float[] xs = { 300, 500, 700 };
		touch(MotionEvent.ACTION_DOWN, 300);
		for (int i = 1; i < n; i++)
			touch(MotionEvent.ACTION_POINTER_DOWN | i << MotionEvent.ACTION_POINTER_INDEX_SHIFT, Arrays.copyOf(xs, i + 1));
		for (int i = n - 1; i > 0; i--)
			touch(MotionEvent.ACTION_POINTER_UP | i << MotionEvent.ACTION_POINTER_INDEX_SHIFT, Arrays.copyOf(xs, i + 1));
		touch(MotionEvent.ACTION_UP, 300);
	}

	@Test
	public void dragSlidesAndSnapsToTheNextStop() {
		assertEquals(0, wall.x, 0);
		// 0.3 of the width to the right: offset 0.5 - 0.15 while the finger is down.
		drag(300, 624);
		assertEquals(0.3f * HALF, wall.x, 1e-5);
		touch(MotionEvent.ACTION_UP, 624);
		// A third of the 1500 ms Sine: sin(30 degrees), half the way from offset 0.35 to 0 (not on a
		// 64 ms step, so a float clock misses it).
		advance(500);
		assertEquals(0.65f * HALF, wall.x, 1e-5);
		advance(1100);
		assertEquals(HALF, wall.x, 1e-5);

		// 0.1 of the width back is short: it eases from the released offset 0.05 back to 0.
		drag(600, 492);
		touch(MotionEvent.ACTION_UP, 492);
		frame();
		assertEquals(0.9f * HALF, wall.x, 1e-5);
		advance(1600);
		assertEquals(HALF, wall.x, 1e-5);

		// 0.2 of the width to the left goes on to the next stop, the middle.
		drag(600, 384);
		touch(MotionEvent.ACTION_UP, 384);
		advance(1600);
		assertEquals(0, wall.x, 1e-5);
	}

	@Test
	public void twoFingersSwitchADragToTurningTheClouds() {
		fingers(2);
		// Three fingers switch nothing: the drag still turns the clouds.
		fingers(3);
		float base = (Float) field(renderer, "editMode_rot");
		// Half the width, then a quarter: 45 degrees a width from the value at the drag's start.
		drag(300, 840);
		assertEquals(base + 22.5f, clouds.rx, 1e-4);
		touch(MotionEvent.ACTION_MOVE, 570);
		frame();
		assertEquals(base + 11.25f, clouds.rx, 1e-4);
		assertEquals(0, wall.x, 0);
		touch(MotionEvent.ACTION_UP, 570);

		fingers(2);
		drag(300, 624);
		assertEquals(0.3f * HALF, wall.x, 1e-5);
		assertEquals(base + 11.25f, clouds.rx, 1e-4);
	}
}
