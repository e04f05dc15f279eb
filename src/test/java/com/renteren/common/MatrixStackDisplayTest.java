/*
 * Checks that MatrixStack saves copies and rejects unbalanced or resized pops, and how Display
 * turns pixels into GL sizes, including its fixed test size.
 */
package com.renteren.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Plain JUnit: outside Robolectric's sandbox, Display's statics start untouched here. */
public class MatrixStackDisplayTest {

	@Test
	public void popRestoresACopyOfThePushedMatrix() {
		MatrixStack stack = new MatrixStack();
		float[] matrix = { 1, 2, 3, 4 };
		stack.pushMatrix(matrix);
		matrix[0] = 9;
		stack.pushMatrix(matrix);
		matrix[1] = 9;
		// Trace: the second push saved {9,2,3,4}; the later change to index 1 is discarded, and
		// the next pop restores {1,2,3,4}.
		stack.popMatrix(matrix);
		assertArrayEquals(new float[] { 9, 2, 3, 4 }, matrix, 0);
		stack.popMatrix(matrix);
		assertArrayEquals(new float[] { 1, 2, 3, 4 }, matrix, 0);
	}

	@Test
	public void unbalancedOrResizedPopsThrow() {
		MatrixStack stack = new MatrixStack();
		assertEquals("MatrixStack push/pop mismatch", assertThrows(RuntimeException.class, () -> stack.popMatrix(new float[16])).getMessage());
		stack.pushMatrix(new float[16]);
		assertEquals("MatrixStack push/pop size mismatch", assertThrows(RuntimeException.class, () -> stack.popMatrix(new float[9])).getMessage());
	}

	@Test
	public void glSizeFollowsTheLongerSide() {
		// Before any updateMetrics call the size is NaN.
		assertTrue(Float.isNaN(Display.toGlSize(400)));

		Display.updateMetrics(1080, 1920);
		assertEquals(.5f, Display.toGlSize(400), 1e-6f);
		Display.updateMetrics(800, 480);
		assertEquals(.5f, Display.toGlSize(400), 1e-6f);

		// TEST_SIZE replaces the real size with 320x480, swapped to 480x320 when the given width
		// is the longer side; the finally resets the static so later tests see real sizes.
		Display.TEST_SIZE = true;
		try {
			Display.updateMetrics(1080, 1920);
			assertEquals(320, Display.getWidthPixels());
			assertEquals(480, Display.getHeightPixels());
			Display.updateMetrics(1920, 1080);
			assertEquals(480, Display.getWidthPixels());
			assertEquals(320, Display.getHeightPixels());
		} finally {
			Display.TEST_SIZE = false;
		}
	}
}
