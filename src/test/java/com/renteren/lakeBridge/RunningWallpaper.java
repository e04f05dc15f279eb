package com.renteren.lakeBridge;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;
import com.renteren.common.ColorTheme;
import com.renteren.common.CurrentCustomColorTheme;
import com.renteren.common.Resetables;
import com.renteren.opengl.FrameBufferObject;
import com.renteren.opengl.Mesh;
import com.renteren.opengl.ShaderProgram;
import com.renteren.opengl.Texture;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts the wallpaper as the framework does: the service's engine, its surface hooks, then the
 * holder's callbacks, which start GLSurfaceView's GL thread. close() ends it again.
 */
public class RunningWallpaper implements AutoCloseable {
	public final Wallpaper service;
	public final WallpaperService.Engine engine;
	public final BaseSurfaceHolder holder;

	/** App registries are static and outlive a test in the shared sandbox. */
	public static void clearStatics() {
		Texture.clearAllTextures();
		ShaderProgram.clearAllShaderPrograms();
		FrameBufferObject.clearAllFBOs();
		Mesh.managedMeshes.clear();
		Resetables.clearAll();
		ColorTheme.currentTheme = null;
		CurrentCustomColorTheme.value = null;
	}

	public RunningWallpaper(int width, int height) {
		clearStatics();
		service = Robolectric.setupService(Wallpaper.class);
		engine = service.onCreateEngine();
		holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		changeSurface(width, height);
		// The GL thread may not have its EGL surface yet, and then surfaceChanged does not wait.
		await("first frame", () -> (Long) field(renderer(), "lastFrameTime") != 0);
	}

	/** Returns once the GL thread has drawn a frame at the new size. */
	public void changeSurface(int width, int height) {
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	public LakeBridgeRendererTrial renderer() {
		return (LakeBridgeRendererTrial) field(engine, "renderer");
	}

	public GLSurfaceView surfaceView() {
		return (GLSurfaceView) field(engine, "surfaceView");
	}

	@Override
	public void close() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}

	/** Reads a field, declared in the object's class or a superclass, whatever its access. */
	public static Object field(Object target, String name) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Waits for the GL thread to bring the condition about. */
	public static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
