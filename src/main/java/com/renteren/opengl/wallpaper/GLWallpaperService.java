/*
 * Lets a wallpaper engine drive a GLSurfaceView.Renderer: each GLEngine owns a GLSurfaceView that
 * never joins a window and whose holder is the engine's surface holder, so the view's GL thread
 * draws straight onto the wallpaper. The engine's setters pass configuration on to that view,
 * visibility changes pause or resume the GL thread, and onDestroy stops it.
 */
package com.renteren.opengl.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engine runs a GLSurfaceView.Renderer on the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {

		/**
		 * A GLSurfaceView that is never attached to a window: it draws on the engine's surface.
		 */
		class EngineSurfaceView extends GLSurfaceView {
			EngineSurfaceView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Redirecting the holder is what points the GL thread's EGL surface at the
				// wallpaper rather than at a window surface.
				return getSurfaceHolder();
			}

			void destroy() {
				// Stops the GL thread.
				super.onDetachedFromWindow();
			}
		}

		private final EngineSurfaceView surfaceView;

		public GLEngine() {
			super();
			surfaceView = new EngineSurfaceView();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine is not sent touch events.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible)
				surfaceView.onResume();
			else
				surfaceView.onPause();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			surfaceView.destroy();
		}

		/**
		 * As on any GLSurfaceView, set the version and config chooser before setRenderer.
		 */
		public void setEGLContextClientVersion(int version) {
			surfaceView.setEGLContextClientVersion(version);
		}

		public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
			surfaceView.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
		}

		public void setRenderer(GLSurfaceView.Renderer renderer) {
			surfaceView.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			surfaceView.setRenderMode(renderMode);
		}
	}
}
