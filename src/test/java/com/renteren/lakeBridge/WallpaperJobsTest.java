/*
 * Drives a running wallpaper through its work besides drawing: scrolling between home pages,
 * applying settings written while it runs, showing the buy reminder once the trial is over, and
 * handling uncaught errors. Each test opens a RunningWallpaper in try-with-resources, so it is
 * closed even when an assertion fails. The tests read renderer state by reflection with field(),
 * and await() polls until the GL thread has applied a change. The trial tests move the lite
 * package's file time to fake an install date, which @Before records and @After puts back.
 */
package com.renteren.lakeBridge;

import static com.renteren.lakeBridge.RunningWallpaper.await;
import static com.renteren.lakeBridge.RunningWallpaper.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.renteren.lakeBridgeLite.FlyingText;
import com.renteren.opengl.Mesh;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WallpaperJobsTest {
	/**
	 * One day in milliseconds, used with installedAgo to backdate the install.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private File apk;
	private long apkTime;

	@Before
	public void rememberInstallTime() throws Exception {
		// installedAgo changes this file's modification time, so the original is kept here for
		// restoreInstallTime.
		apk = new File(app.getPackageManager().getApplicationInfo("com.renteren.lakeBridgeLite", 0).sourceDir);
		apkTime = apk.lastModified();
	}

	@After
	public void restoreInstallTime() {
		// Puts the time back so the next test does not start with a backdated install.
		apk.setLastModified(apkTime);
	}

	@Test
	public void homeScreenScrollMovesTheLandscapeToOppositeSides() {
		// 1080 × 1920 is the w360dp-h640dp screen at xxhdpi (3×): 360 × 3 and 640 × 3.
		try (RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920)) {
			Mesh group = (Mesh) field(wallpaper.renderer(), "wallGroup");
			// With a step of 0.5 there are three pages. Offsets 0 and 1 lie at equal distances on
			// either side of the middle page at 0.5, so the group must end at mirrored x values.
			wallpaper.engine.onOffsetsChanged(0, 0, 0.5f, 0, 0, 0);
			// The engine passes the offset to the GL thread, so group.x changes only on a later
			// frame.
			await("first page", () -> group.x > 0);
			float first = group.x;
			wallpaper.engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
			await("last page", () -> group.x < 0);
			assertEquals(-first, group.x, 1e-6f);
		}
	}

	@Test
	public void settingsWrittenWhileRunningReachCloudsAndTrees() {
		try (RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920)) {
			Object clouds = field(wallpaper.renderer(), "clouds");
			List<?> trees = (List<?>) field(wallpaper.renderer(), "trees");
			SharedPreferences prefs = app.getSharedPreferences("lakebridgewallpapersettings", Context.MODE_PRIVATE);
			// The asserts follow commit() without an await, so the renderer must apply the new
			// values during the commit on this thread.
			prefs.edit().putString("cloudSpeed", "2").putString("windDirection", "Left")
					.putString("treesSpeed", "0.5").putString("treesSway", "1.5").commit();
			// flowX is the cloud speed times 0.02, so a speed of 2 gives 0.04.
			assertEquals(0.04f, (Float) field(clouds, "flowXPerSec"), 1e-6f);
			assertEquals(0.012f, (Float) field(clouds, "flowYPerSec"), 1e-6f);
			for (Object tree : trees) {
				assertEquals(0.5f, (Float) field(tree, "speedSetting"), 0);
				assertEquals(1.5f, (Float) field(tree, "swaySetting"), 0);
			}

			// Values that are not numbers fall back to the defaults: cloud speed 0.9 gives 0.9 ×
			// 0.02, and sway falls back to 1.
			prefs.edit().putString("cloudSpeed", "fast").putString("treesSway", "High").commit();
			assertEquals(0.9f * 0.02f, (Float) field(clouds, "flowXPerSec"), 1e-6f);
			for (Object tree : trees)
				assertEquals(1f, (Float) field(tree, "swaySetting"), 0);
			// Clears the file so the values written here cannot reach another test.
			prefs.edit().clear().commit();
		}
	}

	@Test
	public void freshInstallFliesNothing() {
		// Install time set to now, so the trial has not run out.
		installedAgo(0);
		try (RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920)) {
			Object buy = field(wallpaper.renderer(), "buyLabel");
			runSeconds(wallpaper, 10);
			for (String label : new String[] {"label1", "label2", "label3", "butBuy"})
				assertFalse(label, ((FlyingText) field(buy, label)).isFlying());
			tapAt(wallpaper, (FlyingText) field(buy, "butBuy"));
			// The button is not flying, so a tap at its position starts nothing.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void expiredTrialFliesTheReminderAndItsTapOpensTheStore() {
		// Three days and one hour ago, just past the three-day mark.
		installedAgo(3 * DAY + 60 * 60 * 1000);
		try (RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920)) {
			Object buy = field(wallpaper.renderer(), "buyLabel");
			FlyingText button = (FlyingText) field(buy, "butBuy");
			// The first second finds the trial over; the cycle then starts "version" at 4 s and the button at 8 s.
			runSeconds(wallpaper, 8);
			assertTrue(((FlyingText) field(buy, "label3")).isFlying());
			assertFalse(button.isFlying());
			runSeconds(wallpaper, 1);
			assertTrue(button.isFlying());

			// A tap near the bottom centre, away from the button, must open nothing, so only taps
			// on the button count.
			touchUp(wallpaper, 540, 1800);
			assertNull(shadowOf(app).getNextStartedActivity());
			tapAt(wallpaper, button);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertNotNull("the tap opened nothing", intent);
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://details?id=com.renteren.lakeBridge", intent.getDataString());
		}
	}

	@Test
	public void uncaughtErrorIsLoggedAndHandedOn() throws Exception {
		// The old handler is kept so the finally block can restore it for the rest of the JVM.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		// Installed before the service starts, so the service finds this handler as the existing
		// default and must pass errors on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
		try {
			// Creating the service is what installs its handler.
			Robolectric.setupService(Wallpaper.class);
			RuntimeException error = new RuntimeException("broken");
			Thread thread = new Thread(() -> {
				throw error;
			}, "faulty");
			thread.start();
			thread.join();
			assertEquals(List.of(error), handedOn);
			// The entry must be at ERROR level under the package tag, carry the same throwable
			// object, and name the thread "faulty".
			assertTrue(ShadowLog.getLogsForTag("com.renteren.lakeBridge").stream()
					.anyMatch(log -> log.type == Log.ERROR && log.throwable == error && log.msg.contains("faulty")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private void installedAgo(long ms) {
		// setLastModified returns false when the file system refuses, and without this check a
		// trial test would run with the wrong install time.
		assertTrue(apk.setLastModified(new Date().getTime() - ms));
	}

	/** PleaseBuy counts draw time: each clock second must be seen by a frame. */
	private static void runSeconds(RunningWallpaper wallpaper, int seconds) {
		Object buy = field(wallpaper.renderer(), "buyLabel");
		// Waits until the reminder has drawn once, so prevPassTime holds a real frame time.
		await("a drawn reminder", () -> (Long) field(buy, "prevPassTime") > 0);
		for (int i = 0; i < seconds; i++) {
			// Jumping several seconds at once would let a single frame see one large gap. Each
			// one-second step therefore waits for a frame that recorded exactly the new clock
			// value.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			long now = SystemClock.elapsedRealtime();
			await("a frame", () -> (Long) field(buy, "prevPassTime") == now);
		}
	}

	/** Taps the label's centre: one GL unit is the 1920 px long side, origin at the screen centre. */
	private static void tapAt(RunningWallpaper wallpaper, FlyingText label) {
		// GL y grows upward and screen y downward, hence 960 minus. Example: a label at x 0.1, y
		// -0.2 with no flow is tapped at 540 + 192 = 732 and 960 + 384 = 1344.
		touchUp(wallpaper, 540 + (label.x + (Float) field(label, "flowX")) * 1920,
				960 - (label.y + (Float) field(label, "flowY")) * 1920);
	}

	private static void touchUp(RunningWallpaper wallpaper, float x, float y) {
		// Only an ACTION_UP is sent, with zero down and event times. The engine reacts to the
		// release.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
		wallpaper.engine.onTouchEvent(event);
		event.recycle();
	}
}
