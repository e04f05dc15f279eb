// Stand-in for the device's EGL (test class path only): a context handle without native code.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		// The renderers call GLES20's statics and never use this object. Making one would load GL
		// in the app class loader, apart from the sandbox's copy that GLSurfaceView links against.
		return null;
	}
}
