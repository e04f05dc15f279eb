/*
 * Checks ColorTheme's JSON round trip and equality, then saving a theme to a file, loading it back
 * and reading its bitmaps, with the errors for missing, unloaded and malformed files and for
 * cancelled or failed saves. The handler built by progress() records each reported value into the
 * shared list instead of queueing it, and can cancel the theme mid-save. Files go to the
 * Robolectric application's files directory.
 */
package com.renteren.common;

import static com.renteren.lakeBridge.PredefinedThemeTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorThemeTest {
	final Context context = RuntimeEnvironment.getApplication();
	final List<Integer> progress = new ArrayList<>();

	/** Records the progress the save reports; cancels the theme once a bitmap is written, if given one. */
	Handler progress(ColorTheme cancelAfterFirstBitmap) {
		// All Handler send methods end in sendMessageAtTime, so overriding it records each
		// progress message synchronously, without queueing it on the main looper.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				progress.add(msg.arg1);
				// 20 is the first report; a value above it comes only after the first bitmap, so a
				// cancelling handler stops the save at 29.
				if (cancelAfterFirstBitmap != null && msg.arg1 > 20)
					cancelAfterFirstBitmap.cancel();
				return true;
			}
		};
	}

	static void assertFails(String message, ThrowingRunnable run) {
		// Accepts any Exception type and compares only the message's start, so longer messages
		// with that prefix still match.
		assertTrue(assertThrows(Exception.class, run).getMessage().startsWith(message));
	}

	@Test
	public void serializationAndEquality() {
		ColorTheme sepia = ColorTheme.createPredefined("Sepia");
		ColorTheme copy = new ColorTheme(sepia.serialize());
		assertArrayEquals(new float[] { 0.21f, 0.70f, 1.04f, 0.15f }, new float[] { copy.hue, copy.saturation, copy.brightness, copy.contrast }, 0);
		assertTrue(copy.colorize);
		assertEquals(sepia, copy);

		ColorTheme defaults = new ColorTheme();
		assertEquals(defaults, new ColorTheme(""));
		assertEquals(defaults, new ColorTheme("{\"hue\": 0.5, "));
		copy.deserialize("{\"hue\": 0.5, \"saturation\": 0, \"brightness\": 1, \"contrast\": 0}");
		assertEquals(defaults, copy);
		copy.hue = Float.NaN;
		assertNull(copy.serialize());

		// The name does not count; every colour field does.
		ColorTheme named = new ColorTheme();
		named.setThemeName("custom");
		assertEquals(defaults, named);
		assertTrue(ColorTheme.areEqual(defaults, named));
		named.colorize = true;
		assertNotEquals(defaults, named);
		assertFalse(ColorTheme.areEqual(defaults, named));
		assertTrue(ColorTheme.areEqual(null, null));
		assertFalse(ColorTheme.areEqual(null, defaults));
		assertFalse(ColorTheme.areEqual(defaults, null));
	}

	@Test
	public void saveLoadAndGetBitmapRoundTripsAndFailures() throws Exception {
		ColorTheme sepia = ColorTheme.createPredefined("Sepia");
		sepia.save(progress(null), context);
		// Ten reports: 20 first, then eight steps of 8.75 rounded (20 + 70k/8, e.g. k = 1 gives
		// 28.75, so 29) up to 90, and a final 100.
		assertEquals(List.of(20, 29, 38, 46, 55, 64, 73, 81, 90, 100), progress);
		// The file takes the lowercased theme name plus .theme, and it is the only file left, so
		// no temp file remains.
		assertArrayEquals(new String[] { "sepia.theme" }, context.getFilesDir().list());

		ColorTheme loaded = new ColorTheme();
		loaded.load(context, "sepia");
		assertEquals(sepia, loaded);
		assertEquals(960, loaded.getBitmap(ColorTheme.w_landscape).getWidth());
		Bitmap clouds = BitmapFactory.decodeStream(context.getResources().openRawResource(com.renteren.lakeBridge.R.drawable.clouds));
		assertArrayEquals(pixels(ColorUtil.applyColorSettings(clouds, sepia)), pixels(loaded.getBitmap(ColorTheme.clouds)));
		// 8 is past the eight bitmaps the file holds.
		assertFails("Invalid bmp id.", () -> loaded.getBitmap(8));

		new File(context.getFilesDir(), "sepia.theme").delete();
		assertFails("Theme file doesn't exist", () -> loaded.getBitmap(0));
		assertFails("Theme file doesn't exist", () -> loaded.load(context, "sepia"));
		assertFails("Uninitialized theme file.", () -> new ColorTheme().getBitmap(0));

		// Opening in rw mode writes from offset 0, so each block overwrites the first 24 bytes:
		// ten UTF-16 chars (20 bytes) and a 4-byte version.
		try (RandomAccessFile raf = new RandomAccessFile(new File(context.getFilesDir(), "bad.theme"), "rw")) {
			raf.writeChars("hxLwpThem?");
			raf.writeInt(1);
		}
		assertFails("[ColorTheme.load.1] Invalid theme file format.", () -> loaded.load(context, "bad"));
		try (RandomAccessFile raf = new RandomAccessFile(new File(context.getFilesDir(), "bad.theme"), "rw")) {
			raf.writeChars("hxLwpTheme");
			raf.writeInt(2);
		}
		assertFails("[ColorTheme.load.1] Invalid theme file version.", () -> loaded.load(context, "bad"));
	}

	@Test
	public void cancelledOrFailedSaveLeavesNoFile() throws Exception {
		ColorTheme grayscale = ColorTheme.createPredefined("Grayscale");
		grayscale.save(progress(grayscale), context);
		// The handler cancels at 29, after the first bitmap, and no further progress is reported.
		assertEquals(List.of(20, 29), progress);
		assertArrayEquals(new String[0], context.getFilesDir().list());
		assertFails("Uninitialized theme file.", () -> grayscale.getBitmap(0));

		// A temp file that cannot be written fails the save: the caller sees the error, not 100.
		progress.clear();
		// The directory takes the hex-clock .tmp name; a directory under that name cannot be
		// opened as a file for writing.
		new File(context.getFilesDir(), String.format("%x.tmp", SystemClock.elapsedRealtime())).mkdir();
		assertThrows(FileNotFoundException.class, () -> grayscale.save(progress(null), context));
		// The failure comes before any report, so not even 20 is sent.
		assertEquals(List.of(), progress);
		assertFalse(grayscale.getThemeFile(context).exists());
	}
}
