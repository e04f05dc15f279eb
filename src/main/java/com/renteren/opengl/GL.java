package com.renteren.opengl;

import android.opengl.GLES20;

/**
 * The static GL ES 2.0 calls and constants, reached as GL.glXxx and GL.GL_XXX.
 */
public class GL extends GLES20 {
}
