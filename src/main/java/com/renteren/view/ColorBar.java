/*
 * Draws a horizontal hue strip. The view measures to the size its parent offers, or 100 by 10
 * pixels when a dimension is unspecified. It then fills its padded width with an evenly spaced
 * gradient of mColors.
 */
package com.renteren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorBar extends View{

	/**
	 * The first and last entries are equal, so the strip ends on the colour it starts with.
	 */
	private int[] mColors = new int[]{//standard picker colors
			0xFFFF0000,
			0xFFFFFF00,
			0xFF00FF00,
			0xFF00FFFF,
			0xFF0000FF,
			0xFFFF00FF,
			0xFFFF0000
	};
	
	public ColorBar(Context context) {
		super(context);
	}

	public ColorBar(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,
        int heightMeasureSpec){
		
		int w;
		// EXACTLY and AT_MOST both take the offered size, so an AT_MOST parent gets its full
		// bound.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED){
			w = 100;
		}
        else{
        	w = MeasureSpec.getSize(widthMeasureSpec);
        }
		
		int h;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED){
			h = 10;
 		}
        else{
        	h = MeasureSpec.getSize(heightMeasureSpec);
        }
		
	    setMeasuredDimension(w,h);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// Only left and right padding inset the bar; it always spans the full height.
		Rect r = new Rect(
				getPaddingLeft(),
				0,
				getWidth() - getPaddingRight(),
				getHeight()
		);
		
		// Both ends share r.top, so colour varies only with x. The null positions space the seven
		// colours evenly: at 120 px width there is a stop every 20 px.
		Shader s = new LinearGradient(r.left, r.top, r.right, r.top, mColors, null, Shader.TileMode.CLAMP);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);	
		paint.setShader(s);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(r, paint);
	}
	
}
