/*
 * Tests the OpenGL helper classes without a running wallpaper: vertex attribute packing, plane
 * sizing and grids, text labels, the progress bar, theme-aware textures and shader program
 * recovery. setUp clears statics, fixes the display at 800 × 480 and builds one program from the
 * default shaders, then invalidates all programs so that one is compiled before use. Tests draw
 * with zeroed matrices before reading buffers or textures by reflection, because the values
 * checked are the ones a draw leaves behind.
 */
package com.renteren.opengl;

import static com.renteren.lakeBridge.RunningWallpaper.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.renteren.common.ColorTheme;
import com.renteren.common.Display;
import com.renteren.lakeBridge.R;
import com.renteren.lakeBridge.RunningWallpaper;
import com.renteren.opengl.Plane.ComputeSizeMethod;

import java.nio.FloatBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingToolkitTest {
	private Application app;
	private ShaderProgram program;

	@Before
	public void setUp() {
		// Cleared first, so static state left by an earlier test in the same JVM cannot affect
		// this one.
		RunningWallpaper.clearStatics();
		app = RuntimeEnvironment.getApplication();
		Display.updateMetrics(800, 480);
		program = new ShaderProgram(app, R.raw.default_vertex, R.raw.default_fragment);
		ShaderProgram.invalidateAllShaderPrograms();
	}

	private static void draw(Mesh mesh) {
		// Zeroed matrices are enough: only what drawing builds is checked, not what reaches the
		// screen.
		mesh.draw(new float[16], new float[16], false);
	}

	private static float[] floats(VertexShaderAttributes attributes) {
		// Reads from a duplicate, so the position of the class's own buffer is not moved.
		FloatBuffer buffer = ((FloatBuffer) field(attributes, "dataBuffer")).duplicate();
		float[] data = new float[buffer.capacity()];
		buffer.rewind().get(data);
		return data;
	}

	@Test
	public void attributesInterleaveAndRebuildAfterAnAdd() {
		VertexShaderAttributes attributes = new VertexShaderAttributes();
		attributes.add(new VertexShaderAttribute("aPosition", 3, new float[] { 1, 2, 3, 4, 5, 6 }));
		attributes.bind(program);
		// One 3-float attribute gives 3 × 4 bytes = 12 per vertex.
		assertEquals(12, field(attributes, "strideSize"));

		attributes.add(new VertexShaderAttribute("aTextureCoord", 2, new float[] { 7, 8, 9, 10 }));
		attributes.bind(program);
		// After the 2-float attribute, the stride is (3 + 2) × 4 = 20. The second bind rebuilt the
		// interleaved buffer.
		assertEquals(20, field(attributes, "strideSize"));
		// Each vertex holds its position, then its texture coordinate: vertex 0 is 1,2,3,7,8 and
		// vertex 1 is 4,5,6,9,10.
		assertArrayEquals(new float[] { 1, 2, 3, 7, 8, 4, 5, 6, 9, 10 }, floats(attributes), 0);
	}

	@Test
	public void attributesRejectMismatchedSizes() {
		VertexShaderAttributes attributes = new VertexShaderAttributes();
		attributes.add(new VertexShaderAttribute("aPosition", 3, new float[6]));
		// aPosition holds 6 / 3 = 2 vertices, but 6 floats of 2 components make 3, so the counts
		// differ.
		assertEquals("VertexShaderAttribute array length mismatch: aTextureCoord", assertThrows(RuntimeException.class,
				() -> attributes.add(new VertexShaderAttribute("aTextureCoord", 2, new float[6]))).getMessage());
		// 3 floats do not divide into 2-component vertices.
		assertEquals("[VertexShaderAttribute] incorrect data/components size.", assertThrows(RuntimeException.class,
				() -> attributes.add(new VertexShaderAttribute("aTextureCoord", 2, new float[3]))).getMessage());
	}

	@Test
	public void planeSizeFollowsItsComputeSizeMethod() {
		Texture wide = new Texture(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		ComputeSizeMethod[] methods = { ComputeSizeMethod.UseWidthAsOne, ComputeSizeMethod.UseHeightAsOne,
				ComputeSizeMethod.UseGreaterAsOne, ComputeSizeMethod.UseSmallerAsOne, ComputeSizeMethod.ScaleByDensity };
		// The texture is 200 × 100. Width as one gives 1; height as one gives 2; the greater side
		// (width) gives 1; the smaller side (height) gives 2; density gives 0.25. Height is always
		// half of each width.
		float[] widths = { 1, 2, 1, 2, .25f };
		for (int i = 0; i < methods.length; i++) {
			Plane plane = new Plane(program, "sTexture", wide, methods[i]);
			assertEquals(methods[i].name(), widths[i], (Float) field(plane, "width"), 1e-6f);
			assertEquals(methods[i].name(), widths[i] / 2, (Float) field(plane, "height"), 1e-6f);
		}
	}

	@Test
	public void planeGridAndTextureRows() {
		// As the data below shows, this plane spans x -1..1 and y -0.5..0.5 with 3 × 2 vertices,
		// numbered row by row from the bottom.
		Plane plane = new Plane(program, 2, 1, 2, 1);
		draw(plane);
		assertEquals(6, plane.attributes.getVerticesCount());
		short[] indices = new short[plane.numOfIndices];
		plane.indicesBuffer.duplicate().rewind().get(indices);
		// Two triangles per cell: cell 0 uses 0,1,3 and 1,4,3, and cell 1 is the same shifted by
		// one vertex.
		assertArrayEquals(new short[] { 0, 1, 3, 1, 4, 3, 1, 2, 4, 2, 5, 4 }, indices);
		// x, y, z, u, v of the first and the last vertex: the bottom row samples v = 1.
		float[] data = floats(plane.attributes);
		assertArrayEquals(new float[] { -1, -.5f, 0, 0, 1 }, Arrays.copyOfRange(data, 0, 5), 0);
		// Offset 25 is the sixth and last vertex at 5 floats per vertex.
		assertArrayEquals(new float[] { 1, .5f, 0, 1, 0 }, Arrays.copyOfRange(data, 25, 30), 0);

		Plane flipped = new Plane(program, 2, 1, 2, 1);
		flipped.flipTextureVerticalCoords = true;
		draw(flipped);
		data = floats(flipped.attributes);
		// Index 4 is v of the first vertex and index 29 is v of the last, so flipping swaps 1 and
		// 0.
		assertEquals(0, data[4], 0);
		assertEquals(1, data[29], 0);
	}

	@Test
	public void textLabelRebuildsOnASetterAndCollapsesWhenEmpty() {
		TextLabel label = new TextLabel(program, "Lake");
		draw(label);
		Texture texture = label.getTexture();
		float width = label.getWidth();
		assertTrue(width > 0);

		label.setText("Lake Bridge");
		draw(label);
		// setText keeps the same Texture object and redraws into it instead of creating a new one.
		assertSame(texture, label.getTexture());
		assertTrue(label.getWidth() > width);
		// The label's width is its texture's pixel width converted to GL units.
		assertEquals(Display.toGlSize(texture.getWidth()), label.getWidth(), 1e-6f);
		// Index 5 is the x of the second vertex, at half the width, so the quad is centred on the
		// origin.
		assertEquals(label.getWidth() / 2, floats(label.attributes)[5], 1e-6f);

		// Blank text has no bounds, yet still gets a texture to draw.
		label.setText("  ");
		draw(label);
		// The blank text gets a texture one pixel wide.
		assertEquals(Display.toGlSize(1), label.getWidth(), 1e-6f);

		label.setText("");
		draw(label);
		// Empty text gives zero size in both directions.
		assertEquals(0, label.getWidth(), 0);
		assertEquals(0, label.getHeight(), 0);
	}

	@Test
	public void progressBarClampsItsValueAndHides() {
		ProgressBar bar = new ProgressBar(program, "Saving");
		draw(bar);
		// Before a bar width is set, the bar is zero wide.
		assertEquals(0, bar.getWidth(), 0);

		bar.setValue(1.5f);
		// setValue clamps into 0..1: 1.5 becomes 1 and -0.2 becomes 0.
		assertEquals(1, bar.getValue(), 0);
		bar.setValue(-.2f);
		assertEquals(0, bar.getValue(), 0);
		bar.setBarWidth(400);
		draw(bar);
		// The texture is 30 px wider than the bar at both widths: 400 gives 430 and 600 gives 630.
		assertEquals(430, bar.getTexture().getWidth());
		bar.setBarWidth(600);
		draw(bar);
		assertEquals(630, bar.getTexture().getWidth());
		// The mesh width follows the new texture after the second resize.
		assertEquals(Display.toGlSize(630), bar.getWidth(), 1e-6f);

		bar.hide();
		draw(bar);
		assertEquals(0, bar.getWidth(), 0);
		assertEquals(0, bar.getHeight(), 0);
	}

	@Test
	public void textureTakesTheThemeBitmapWhenTheThemeHasIt() throws Exception {
		// Saves the predefined Grayscale theme among the app's files, then loads it back under the
		// name "grayscale".
		ColorTheme.createPredefined("Grayscale").save(new Handler(Looper.getMainLooper()), app);
		ColorTheme.currentTheme = new ColorTheme();
		ColorTheme.currentTheme.load(app, "grayscale");
		// The clouds resource (256 wide) in the landscape's theme slot (960 wide) tells the sources apart.
		assertEquals(960, new Texture(app, R.drawable.clouds, ColorTheme.w_landscape).getWidth());

		// A theme whose file is missing, kept as the renderer keeps it after a failed load.
		ColorTheme.currentTheme = new ColorTheme();
		assertThrows(Exception.class, () -> ColorTheme.currentTheme.load(app, "sepia"));
		// With the load failed, the texture falls back to the resource's own width of 256.
		assertEquals(256, new Texture(app, R.drawable.clouds, ColorTheme.w_landscape).getWidth());
	}

	@Test
	public void lostProgramIsRecompiledAndUnknownUniformThrows() {
		// The reflected field holds the GL program name.
		int name = (Integer) field(program, "program");
		ShaderProgram.invalidateAllShaderPrograms();
		// While the GL program still exists, invalidation keeps the same name.
		assertEquals(name, field(program, "program"));

		// After the program is deleted in GL, invalidation must build a new, valid one.
		GLES20.glDeleteProgram(name);
		ShaderProgram.invalidateAllShaderPrograms();
		int rebuilt = (Integer) field(program, "program");
		assertNotEquals(name, rebuilt);
		assertTrue(GLES20.glIsProgram(rebuilt));

		// An unknown uniform name throws instead of being ignored.
		assertThrows(IllegalArgumentException.class, () -> program.setUniformf("uMissing", 1));
	}
}
