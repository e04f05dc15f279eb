/*
 * Builds a GLView20 for OpenGL ES 2.0 around a LakeBridgeRendererTrial that reads the app's
 * private shared preferences, makes it the content view, and pauses and resumes the view's GL
 * thread along with the activity.
 */
package com.renteren.lakeBridge;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the scene in a GLView20, which passes touches to the renderer.
 */
public class LakeBridgeActivity extends Activity
{
	private GLView20 view;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        view = new GLView20(this);
        // GLSurfaceView needs the ES version set before setRenderer, which starts the GL thread.
        view.setEGLContextClientVersion(2);
        
        LakeBridgeRendererTrial renderer = new LakeBridgeRendererTrial(this);
        renderer.setSharedPreferences(getSharedPreferences(LakeBridgeRenderer.SHARED_PREFS_NAME, MODE_PRIVATE));
        view.setRenderer(renderer);
        
        setContentView(view);
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	view.onPause();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	view.onResume();
    }
}
