/*
 * Caches screen size and a title bar height in static fields and converts pixel sizes to GL units.
 * updateMetrics must run before the getters or toGlSize give useful values; until then sizes are 0
 * and toGlSize returns NaN.
 */
package com.renteren.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Display {
	private static int widthPixels;
	private static int heightPixels;
	
	private static float pixelGlSize = Float.NaN;
	
	private static int titleBarHeight = 24;
	
	public static boolean TEST_SIZE = false;
	
	public static void updateMetrics(Context context) {		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		updateTitleBarHeight(dm);
		updateMetrics(dm.widthPixels, dm.heightPixels);
	}
	
	private static void updateTitleBarHeight(DisplayMetrics dm) {
		// Only high and medium densities get their own heights; every other density uses 24.
		switch(dm.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				titleBarHeight = 48;
				break;
			
			case DisplayMetrics.DENSITY_MEDIUM:
				titleBarHeight = 32;
				break;
			
			default:
				titleBarHeight = 24;
		}			
	}
	
	public static int getTitleBarHeight() {
		return titleBarHeight;
	}
	
	public static void updateMetrics(int width, int height) {
		// TEST_SIZE replaces the real size with 480x320, kept in the same orientation.
		if(TEST_SIZE) {
			if(width>height) {
				widthPixels = 480;
				heightPixels = 320;
			}else {
				widthPixels = 320;
				heightPixels = 480;
			}			
		}else {
			widthPixels = width;
			heightPixels = height;
		}
		
		// Since densityCoeficient is the larger side over 800, this reduces to 1/800 for any
		// nonzero size: 1280x720 gives 1/1280 * 1.6.
		pixelGlSize = 1 / (float)(widthPixels > heightPixels ? widthPixels : heightPixels) * densityCoeficient();
	}
	
	public static float densityCoeficient() {
		return widthPixels > heightPixels ? widthPixels/800f : heightPixels/800f;
	}
	
	public static float toGlSize(int pixelSize) {
		return pixelGlSize * pixelSize;		
	}	
	
	public static int getWidthPixels() {
		return widthPixels;
	}
	
	public static int getHeightPixels() {
		return heightPixels;
	}
}
