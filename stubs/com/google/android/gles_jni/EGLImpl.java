// Stand-in for the device's EGL (test class path only): one display, an RGBA8888 and an RGB888
// config, both with a 16-bit depth buffer, and every call succeeds.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private static class Config extends EGLConfig {
		final int red, green, blue, alpha, depth;

		Config(int red, int green, int blue, int alpha, int depth) {
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.alpha = alpha;
			this.depth = depth;
		}

		int get(int attribute) {
			switch (attribute) {
				case EGL_RED_SIZE: return red;
				case EGL_GREEN_SIZE: return green;
				case EGL_BLUE_SIZE: return blue;
				case EGL_ALPHA_SIZE: return alpha;
				case EGL_DEPTH_SIZE: return depth;
				default: return 0;
			}
		}
	}

	private final EGLDisplay display = new EGLDisplay() {
	};
	private final Config[] configs = { new Config(8, 8, 8, 8, 16), new Config(8, 8, 8, 0, 16) };
	private long contextCount = 0;
	/**
	 * EGL keeps a current context per thread, while this stub holds a single one shared by all
	 * threads.
	 */
	private EGLContext current = EGL_NO_CONTEXT;

	public EGLImpl() {
	}

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] result, int size, int[] numConfig) {
		// Size attributes are minimums, as in EGL; the others are met by both configs.
		int found = 0;
		for (Config config : configs) {
			boolean matches = true;
			for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
				int attribute = attribList[i];
				boolean isSize = attribute == EGL_RED_SIZE || attribute == EGL_GREEN_SIZE || attribute == EGL_BLUE_SIZE
						|| attribute == EGL_ALPHA_SIZE || attribute == EGL_DEPTH_SIZE || attribute == EGL_STENCIL_SIZE;
				if (isSize && config.get(attribute) < attribList[i + 1])
					matches = false;
			}
			if (matches) {
				if (result != null && found < size)
					result[found] = config;
				found++;
			}
		}
		if (numConfig != null)
			numConfig[0] = result == null ? found : Math.min(found, size);
		return true;
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		value[0] = ((Config) config).get(attribute);
		return true;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] result, int size, int[] numConfig) {
		return eglChooseConfig(display, null, result, size, numConfig);
	}

	@Override
	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
		return new EGLContextImpl(++contextCount);
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
		return new EGLSurface() {
		};
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
		return new EGLSurface() {
		};
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
		return new EGLSurface() {
		};
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return current;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return display;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		// Real EGL returns the surface made current for the calling thread, but this stub gives
		// EGL_NO_SURFACE even after eglMakeCurrent.
		return EGL_NO_SURFACE;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	@Override
	public int eglGetError() {
		return EGL_SUCCESS;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) {
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return true;
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		current = context;
		return true;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		// EGL writes the requested value here, while this stub, like eglQuerySurface, leaves value
		// untouched.
		return true;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		// Real EGL returns the vendor, version or extension string for the name, but here every
		// name gives an empty string.
		return "";
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return true;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
		return true;
	}

	@Override
	public boolean eglReleaseThread() {
		return true;
	}

	@Override
	public boolean eglWaitGL() {
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
