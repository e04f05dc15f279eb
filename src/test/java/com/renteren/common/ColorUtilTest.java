package com.renteren.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Colours are RGBA ints, as the sky colours are. */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {
	static final int RED = 0xff0000ff, WHITE = 0xffffffff, GREY = 0x808080ff, SKY = 0x4f93d3ff;

	@Test
	public void saturationHueRotationAndColorize() {
		assertEquals(SKY, ColorUtil.setColorSaturation(SKY, 1));
		// Android's saturation luma for red: 0.213 × 255 = 54.
		assertEquals(0x363636ff, ColorUtil.setColorSaturation(RED, 0));

		ColorTheme theme = new ColorTheme();
		assertEquals(SKY, ColorUtil.applyColorSettings(SKY, theme));
		// hue 2 turns 180°: red (luma 0.2127) goes to a cyan of the same luma, grey stays.
		theme.hue = 2;
		assertEquals(0x006c6cff, ColorUtil.applyColorSettings(RED, theme));
		assertEquals(GREY, ColorUtil.applyColorSettings(GREY, theme));
		// Colorize tints by luma with the hue × 180° colour, here cyan.
		theme.hue = 1;
		theme.colorize = true;
		assertEquals(0x00ffffff, ColorUtil.applyColorSettings(WHITE, theme));
		assertEquals(0x003636ff, ColorUtil.applyColorSettings(RED, theme));
	}
}
