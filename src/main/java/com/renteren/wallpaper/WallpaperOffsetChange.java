/*
 * Packs the six arguments of one offset change into a single immutable value so they can be handed
 * on together.
 */
package com.renteren.wallpaper;

/**
 * The values of one WallpaperService.Engine.onOffsetsChanged call.
 */
public class WallpaperOffsetChange {
	/**
	 * Offsets and step sizes are fractions; the pixel offsets below are whole pixels.
	 */
	public final float xOffset, yOffset, xOffsetStep, yOffsetStep;
	public final int xPixelOffset, yPixelOffset;

	public WallpaperOffsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		this.xOffsetStep = xOffsetStep;
		this.yOffsetStep = yOffsetStep;
		this.xPixelOffset = xPixelOffset;
		this.yPixelOffset = yPixelOffset;
	}
}
