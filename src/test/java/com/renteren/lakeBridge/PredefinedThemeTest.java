/*
 * Runs the wallpaper, picks predefined colour themes in the settings screen and presses back, then
 * checks the whole chain: the progress dialog, the stored preference, the theme file read byte by
 * byte, ColorTheme.currentTheme, the cloud mesh's vertex colours and the textures uploaded through
 * GLUtils. The Uploads shadow replaces texImage2D so uploaded bitmaps can be inspected; helpers
 * read private fields by reflection and poll with await, as the GL thread and the save thread run
 * beside the test thread.
 */
package com.renteren.lakeBridge;

import static com.renteren.lakeBridge.RunningWallpaper.await;
import static com.renteren.lakeBridge.RunningWallpaper.field;
import static com.renteren.lakeBridge.WallpaperSettingsTest.choose;
import static com.renteren.lakeBridge.WallpaperSettingsTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Looper;

import com.renteren.common.ColorTheme;
import com.renteren.common.ColorUtil;
import com.renteren.opengl.VertexShaderAttribute;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = PredefinedThemeTest.Uploads.class)
public class PredefinedThemeTest {

	/** Keeps a copy of the last bitmap uploaded at each size. */
	@Implements(GLUtils.class)
	public static class Uploads {
		/**
		 * Concurrent map: the GL thread writes while the test thread polls; keys are
		 * "widthxheight", and each value is a copy so later changes to the uploaded bitmap don't
		 * reach it.
		 */
		static final Map<String, Bitmap> bySize = new ConcurrentHashMap<>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			bySize.put(bitmap.getWidth() + "x" + bitmap.getHeight(), bitmap.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	/** Opens the settings, picks a theme (or none, for -1), presses back and waits until it has left. */
	static WallpaperSettings leaveWith(int themeIndex) {
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		// Indexes follow the theme list: 1 is Grayscale, 2 Sepia; -1 leaves the choice as it was.
		if (themeIndex >= 0)
			choose(settings, "colorTheme", themeIndex);
		back(settings);
		return settings;
	}

	/** Presses back and runs the save thread's progress until the settings have finished. */
	public static void back(WallpaperSettings settings) {
		settings.onBackPressed();
		await("the settings to finish", () -> {
			// Idling the main looper on each poll lets messages posted from other threads run;
			// otherwise nothing queued there would run while the test thread sleeps.
			shadowOf(Looper.getMainLooper()).idle();
			return settings.isFinishing();
		});
	}

	/** The clouds' vertex colours (RGBA read as ARGB: floats R, G, B, A) once rebuilt. */
	static boolean skyIsGrey(Object clouds) {
		Object attributes = field(clouds, "attributes");
		// Null until the mesh has built its attributes; returning false then keeps await polling.
		if (attributes != null)
			for (Object holder : (List<?>) field(attributes, "attributes")) {
				VertexShaderAttribute a = (VertexShaderAttribute) field(holder, "attrib");
				if (a.getName().equals("aVertexColor")) {
					float[] c = a.getData();
					int[] argb = new int[4];
					for (int v = 0; v < 4; v++)
						argb[v] = (int) (c[v * 4] * 255) << 16 | (int) (c[v * 4 + 1] * 255) << 8 | (int) (c[v * 4 + 2] * 255);
					return grey(argb);
				}
			}
		return false;
	}

	static boolean grey(int[] pixels) {
		for (int p : pixels)
			if ((p >> 16 & 255) != (p & 255) || (p >> 8 & 255) != (p & 255))
				return false;
		return true;
	}

	public static int[] pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	/** Reads the file as the format describes it: header, index of eight, then the recoloured PNGs. */
	public static void assertThemeFile(File file, ColorTheme theme) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			StringBuilder name = new StringBuilder();
			for (int i = 0; i < 10; i++)
				name.append(raf.readChar());
			assertEquals("hxLwpTheme", name.toString());
			assertEquals(1, raf.readInt());
			assertArrayEquals(new float[] { theme.hue, theme.saturation, theme.brightness, theme.contrast },
					new float[] { raf.readFloat(), raf.readFloat(), raf.readFloat(), raf.readFloat() }, 0);
			assertEquals(theme.colorize, raf.readBoolean());
			for (int i = 0; i < 8; i++) {
				// 41 = 20 bytes for ten chars + 4 for the version + 16 for four floats + 1 for the
				// boolean; each index entry is a long offset and an int length, 12 bytes.
				raf.seek(41 + i * 12);
				long at = raf.readLong();
				byte[] png = new byte[raf.readInt()];
				raf.seek(at);
				raf.readFully(png);
				// The first four bytes must be the PNG signature.
				assertEquals(0x89504e47, (png[0] & 255) << 24 | (png[1] & 255) << 16 | (png[2] & 255) << 8 | (png[3] & 255));
				Bitmap source = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getResources()
						.openRawResource(ColorTheme.bitmapPointers[i].resId));
				// Compares against recolouring the raw resource directly, so the file's order must
				// match bitmapPointers.
				assertArrayEquals(pixels(ColorUtil.applyColorSettings(source, theme)), pixels(BitmapFactory.decodeByteArray(png, 0, png.length)));
			}
		}
	}

	@Test
	public void chosenThemeIsGeneratedAndApplied() throws Exception {
		try (RunningWallpaper wallpaper = new RunningWallpaper(1080, 1920)) {
			Object clouds = field(wallpaper.renderer(), "clouds");
			// Frames only on demand, so the GL thread leaves the save thread the CPU.
			wallpaper.surfaceView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			WallpaperSettings settings = leaveWith(1);
			ProgressDialog progress = (ProgressDialog) shadowOf(settings).getDialogById(WallpaperSettings.PROGRESS_SAVE_DIALOG);
			// The dialog reached 100 and was dismissed before the settings finished.
			assertEquals(100, progress.getProgress());
			assertFalse(progress.isShowing());
			assertEquals("Grayscale", prefs().getString("colorTheme", null));
			ColorTheme grayscale = ColorTheme.createPredefined("Grayscale");
			assertThemeFile(new File(settings.getFilesDir(), "grayscale.theme"), grayscale);

			assertEquals(grayscale, ColorTheme.currentTheme);
			assertEquals(ColorTheme.currentTheme, field(clouds, "colorSettings"));
			Uploads.bySize.clear();
			// Surfacing again at the same size; the test then waits for grey cloud colours and a
			// new 960x540 upload.
			wallpaper.changeSurface(1080, 1920);
			await("grey sky", () -> skyIsGrey(clouds));
			await("landscape upload", () -> Uploads.bySize.containsKey("960x540"));
			assertTrue(grey(pixels(Uploads.bySize.get("960x540"))));

			settings = leaveWith(2);
			assertThemeFile(new File(settings.getFilesDir(), "sepia.theme"), ColorTheme.createPredefined("Sepia"));
			assertEquals(ColorTheme.createPredefined("Sepia"), ColorTheme.currentTheme);

			// Unchanged theme, and a theme whose file exists: no generating.
			settings = leaveWith(-1);
			assertNull(shadowOf(settings).getDialogById(WallpaperSettings.PROGRESS_SAVE_DIALOG));
			settings = leaveWith(1);
			assertNull(shadowOf(settings).getDialogById(WallpaperSettings.PROGRESS_SAVE_DIALOG));
			// The Grayscale pick is stored even without generating a file.
			assertEquals("Grayscale", prefs().getString("colorTheme", null));
		}
	}
}
