/*
 * A live wallpaper service whose engine draws continuously through an OpenGL ES 2.0 renderer,
 * LakeBridgeRendererTrial. The renderer reads the private preferences file named by
 * LakeBridgeRenderer.SHARED_PREFS_NAME. The engine forwards home-screen scroll offsets and
 * finger-lift taps to it. Each engine owns one renderer and releases it in onDestroy. After that,
 * the null checks turn any late offset or touch event into a plain pass-through to the base
 * engine.
 */
package com.renteren.lakeBridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;

import com.renteren.opengl.wallpaper.GLWallpaperService;
import com.renteren.wallpaper.WallpaperOffsetChange;

public class Wallpaper extends GLWallpaperService 
{
	public Wallpaper()
	{	    
		Log.i("GLWallpaperService", "Wallpaper ctor");
		// Installs the default handler for every thread in the process, and reinstalls it each
		// time the service is constructed.
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler());
	}
	
    class WallpaperEngine extends GLEngine 
    {   
    	private LakeBridgeRendererTrial renderer;
    	
    	private int referenceCount = 0;
    	
        public WallpaperEngine(Context context, SharedPreferences preferences) 
        {
        	super();
        	// The renderer gets its preferences before it is attached with setRenderer.
        	renderer = new LakeBridgeRendererTrial(context);  
        	renderer.setSharedPreferences(preferences);
        	setEGLContextClientVersion(2);
        	
        	// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        	// stencil buffer.
        	setEGLConfigChooser(8, 8, 8, 8, 16, 0);  

        	setRenderer(renderer);
        	// continuous rendering
      		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

		public void incReferenceCount() 
		{
			referenceCount++;
		}
		
      	@Override
      	public void onDestroy()
      	{
      		if (renderer != null)
      			renderer.release();

      		// Clearing the reference makes onOffsetsChanged and onTouchEvent skip the renderer
      		// once it has been released.
      		renderer = null;
      		setTouchEventsEnabled(false);
      		super.onDestroy();
      	}
      	
      	@Override public void onOffsetsChanged(float xOffset, float yOffset,
      			float xOffsetStep, float yOffsetStep, int xPixelOffset,
      			int yPixelOffset) 
      	{
      		if (renderer!=null)
      			renderer.onOffsetChange(new WallpaperOffsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset));
      		
      		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
      	}
      	
      	@Override public void onTouchEvent (MotionEvent event)
      	{
      		// Only a finger lift counts as a tap. Down and move events go to the base engine
      		// alone.
      		if (event.getAction() == MotionEvent.ACTION_UP)
      		{
      			if (renderer != null)
      				renderer.onTapUp(event.getX(), event.getY());
      		}
      			
    		super.onTouchEvent(event);
      	}
    }

	@Override
	public WallpaperService.Engine onCreateEngine() {
		Log.i("GLWallpaperService", "Wallpaper.onCreateEngine");
		// Uses the same preferences file name that WallpaperSettings sets, so the renderer sees
		// the values that screen writes.
		return new WallpaperEngine(this, this.getSharedPreferences(LakeBridgeRenderer.SHARED_PREFS_NAME, Context.MODE_PRIVATE));
	}
	
	@Override
	public void onDestroy()
	{
		Log.i("GLWallpaperService", "Wallpaper.onDestroy");
		super.onDestroy();
	}
}
