/*
 * OpenGL surface view that forwards touch input to a LakeBridgeRenderer. A single-pointer drag is
 * reported as offsets from the point where it went down. Every lift or cancel reports untouched. A
 * multi-pointer gesture reports its peak pointer count when it ends. setRenderer must receive a
 * LakeBridgeRenderer before touches arrive.
 */
package com.renteren.lakeBridge;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GLView20 extends GLSurfaceView {
	
	private LakeBridgeRenderer renderer;

	private float downX = -1;
	private float downY = -1;
	// highest pointer count seen during the current gesture
	private int multiCatched = 0;

	public GLView20(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = false;
		
		if (event.getPointerCount() > 1)
			multiCatched = Math.max(multiCatched, event.getPointerCount());
		
		// Only a one-pointer down is claimed. Returning true makes the view receive the move and
		// up events that follow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getPointerCount() == 1) {
				result = true;
				downX = event.getX();
				downY = event.getY();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			downX = -1;
			downY = -1;
			renderer.untouched();
			// Multi-pointer gestures are reported once, on the final lift, with the peak count. A
			// cancelled gesture only forgets its count.
			if (multiCatched > 1) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					renderer.multiTouch(multiCatched);
				multiCatched =0;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A negative downY means no tracked down. Offsets are the down point minus the current
			// point, so dragging right gives a negative x.
			if (downY >= 0 && renderer != null) {
				renderer.touchMoving(downX-event.getX(), downY-event.getY());
			}
		}
		
		return result;
	}

	@Override
	public void setRenderer(Renderer renderer) {
		// The cast throws ClassCastException for any other renderer type.
		this.renderer = (LakeBridgeRenderer)renderer;
		super.setRenderer(renderer);
	}

	
	
}
