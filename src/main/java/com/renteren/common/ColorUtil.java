/*
 * Builds Android ColorMatrix filters from a ColorTheme and applies them to bitmaps or single
 * colors. The private applyColorSettings chains, by postConcat, a hue step (colorize toward an HSV
 * hue, or a hue rotation), then saturation, a brightness scale and a contrast offset, so each
 * later step acts on the previous step's output. The bitmap overload draws the source through that
 * filter into a new ARGB_8888 bitmap; the int overloads do the same on a 1x1 bitmap. Single-color
 * helpers take and return colors with alpha in the low byte, reordering to Android's alpha-first
 * layout and back.
 */
package com.renteren.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ColorUtil {

	//	Constants for luma calculation.
	public static final float LUMA_R = 0.212671f;
	public static final float LUMA_G = 0.715160f;
	public static final float LUMA_B = 0.072169f;
	
	/**
	 * Splits each ARGB int into four 0..1 floats in A, R, G, B order; 0x80FF0000 gives about
	 * 0.502, 1, 0, 0.
	 */
	public static float[] prepareVerticesColorsAttribute(int[] colors) {
		float[] fColors = new float[colors.length * 4];
		
		int fi=0;
		for(int i=0; i<colors.length; i++) {
			int color = colors[i];	
			
			fColors[fi++] = ((color >> 24) & 0xFF)/255f; 		//Get alpha
			fColors[fi++] = ((color >> 16) & 0xFF)/255f; 		//Get red
			fColors[fi++] = ((color >> 8) & 0xFF)/255f;		//Get green
			fColors[fi++] = ((color) & 0xFF)/255f;				//Get blue
		}
				
		return fColors;
	}

	/**
	 * Input and output keep alpha in the low byte: 0xFF0000FF is opaque red, drawn as argb(255,
	 * 255, 0, 0), filtered, read back and shifted left 8 with alpha ORed in. Saturation 0 gives
	 * gray; 1 leaves the color unchanged.
	 */
	public static int setColorSaturation(int color, float saturation) {
		
		Bitmap bmpGrayscale = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f); 

		int colorToDraw = Color.argb(
				(color & 255), 
				((color >> 24) & 255), 
				((color >> 16) & 255),
				((color >> 8) & 255)
				);
		
		paint.setColor(colorToDraw);
		c.drawPaint(paint);
		
		int col = bmpGrayscale.getPixel(0, 0);
		bmpGrayscale.recycle();
		
		return (col << 8) | Color.alpha(col);
	}
	
	public static void rotateColorHue(ColorMatrix cm, float degres) {
		// Clamps to [-180, 180] degrees and converts to radians; 0 or NaN adds nothing, so the
		// default theme skips this matrix.
		float h = cleanValue(degres, 180) / 180 * (float)Math.PI;
		
		if(h==0 || Float.isNaN(h)) return; 
		
		float cosVal = (float)Math.cos(h);
		float sinVal = (float)Math.sin(h);
		float lumR = LUMA_R;
		float lumG = LUMA_G;
		float lumB = LUMA_B;
		
		// Rotation about the gray axis weighted by luma; at 90 degrees cos is 0 and sin is 1,
		// leaving only the luma and sine terms.
		ColorMatrix hm = new ColorMatrix(new float[] {
				lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
				0, 0, 0, 1f, 0,
				0, 0, 0, 0, 1f
		});
		
		cm.postConcat(hm);
    }
	
	/**
	 * Scale is contrast + 1 and the offset keeps mid-gray fixed: contrast 0.15 gives scale 1.15
	 * and offset -19.125, and 127.5 * 1.15 - 19.125 = 127.5.
	 */
	public static void setColorContrast(ColorMatrix cm, float contrast) {
		float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        float[] array=new float[] {
        		scale, 0, 0, 0, translate,
        		0, scale, 0, 0, translate,
        		0, 0, scale, 0, translate,
        		0, 0, 0, 1, 0};
        
        ColorMatrix matrix=new ColorMatrix(array);
		cm.postConcat(matrix);
    }
	
	/**
	 * Only the offset of setColorContrast, with no scale: contrast 0.15 subtracts 19.125 from each
	 * channel and darkens, while -0.5 adds 63.75 and brightens.
	 */
	public static void setContrastTranslateOnly(ColorMatrix cm, float contrast) {
		float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        
        cm.postConcat(new ColorMatrix(new float[] {
        		1, 0, 0, 0, translate,
        		0, 1, 0, 0, translate,
        		0, 0, 1, 0, translate,
        		0, 0, 0, 1, 0}
                ));
	}
	
	public static void setContrastScaleOnly(ColorMatrix cm, float contrast) {
		float scale = contrast + 1.f;
        
        cm.postConcat(new ColorMatrix(new float[] {
        		scale, 0, 0, 0, 0,
        		0, scale, 0, 0, 0,
        		0, 0, scale, 0, 0,
        		0, 0, 0, 1, 0}
                ));
	}
	
	/**
	 * Turns an HSV hue in degrees into a fully saturated color and uses saturation as the blend
	 * level.
	 */
	public static void setColorize(ColorMatrix cm, float hue, float saturation) {
		int color = Color.HSVToColor(new float[]{hue, 1, 1});
		setColorize(cm, color, saturation);
	}
	
	/**
	 * Each output channel is (1 - level) times itself plus the tint channel times the pixel's
	 * luma; at level 1 the image becomes its luminance tinted by color, at 0 it is unchanged.
	 */
	public static void setColorize(ColorMatrix cm, int color, float level) {
		float rf = ((color >> 16) & 255) / 255f; 
		float gf = ((color >> 8) & 255) / 255f;
		float bf = ((color) & 255) / 255f;

		float invLevel = 1f - level;
		rf *= level; gf *= level; bf *= level;
		
		ColorMatrix hm = new ColorMatrix(new float[] {
				invLevel + LUMA_R * rf, LUMA_G * rf, LUMA_B * rf, 0, 0,
				LUMA_R * gf, invLevel + LUMA_G * gf, LUMA_B * gf, 0, 0,
				LUMA_R * bf, LUMA_G * bf, invLevel + LUMA_B * bf, 0, 0,
				0, 0, 0, 1f, 0,
				0, 0, 0, 0, 1f
		});
				
		cm.postConcat(hm);
	}
	
	private static float cleanValue(float val, float limit) {
        return Math.min(limit, Math.max(-limit, val));
    }
	
	public static int applyColorSettings(int color, ColorTheme colSettings) {
		Bitmap tempBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(tempBitmap);		
		Paint paint = new Paint();
		
		ColorMatrix cm = applyColorSettings(colSettings);
		
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f); 

		int colorToDraw = Color.argb(
				(color & 255), 
				((color >> 24) & 255), 
				((color >> 16) & 255),
				((color >> 8) & 255)
				);
		
		paint.setColor(colorToDraw);
		c.drawPaint(paint);
		
		int col = tempBitmap.getPixel(0, 0);
		tempBitmap.recycle();
		
		return (col << 8) | Color.alpha(col);
	}
	
	/**
	 * Returns a new bitmap of the same size; the source is not recycled here, so the caller owns
	 * both.
	 */
	public static Bitmap applyColorSettings(Bitmap sourceBmp, ColorTheme colSettings) {
		int height = sourceBmp.getHeight();
		int width = sourceBmp.getWidth();
		
		Bitmap resultBmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
				
		Canvas c = new Canvas(resultBmp);		
		Paint paint = new Paint();
		
		ColorMatrix cm = applyColorSettings(colSettings);
		
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f); 
		c.drawBitmap(sourceBmp, 0, 0, paint);
		
		return resultBmp;
	}
	
	private static ColorMatrix applyColorSettings(ColorTheme colSettings) {
		ColorMatrix cm = new ColorMatrix();	
		
		// Rotation degrees: hue 1 gives 0, 0 gives -180 and 2 gives 180.
		float hue = ((colSettings.hue - 1f) * 180);
		
		// Colorize reads hue as hue * 180 HSV degrees at full strength, so sepia's 0.21 gives
		// 37.8; col being a float selects the float overload.
		if(colSettings.colorize) {
			float col = colSettings.hue * 180;			
			setColorize(cm, col, 1f);			
		}else {
			rotateColorHue(cm, hue);
		}
		
		ColorMatrix cms = new ColorMatrix();
		cms.setSaturation(colSettings.saturation);
		cm.postConcat(cms);
		
		ColorMatrix cmb = new ColorMatrix();
		cmb.setScale(colSettings.brightness, colSettings.brightness, colSettings.brightness, 1f);
		cm.postConcat(cmb);
			
		// Only the contrast offset is applied here, not its scale.
		setContrastTranslateOnly(cm, colSettings.contrast);
		
		return cm;
	}
	
}
