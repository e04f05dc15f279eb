/*
 * Manages an offscreen render target made of a color texture and a 16-bit depth renderbuffer,
 * sized at half the view size given to setDisplaySize. Every instance registers itself in a static
 * list, so invalidateAllFBOs can pass a new view size to all of them at once. The GL objects are
 * built lazily. setDisplaySize, or a framebuffer name that is no longer valid, sets the
 * invalidated flag, and the next bind, through checkManaged, deletes and recreates them. Callers
 * pair bind and unbind around offscreen drawing, then use getTexId to sample the result in a later
 * pass.
 */
package com.renteren.opengl;

import android.opengl.GLES20;

import java.util.ArrayList;

public class FrameBufferObject {

    /**
     * The constructor fills this registry and only clearAllFBOs empties it, so instances stay
     * referenced until then.
     */
    private static final ArrayList<FrameBufferObject> fbos = new ArrayList<FrameBufferObject>();

    private int colorTexId;
    private int fboGlId;
    private int depthRbufId;
    /**
     * Size of the offscreen buffers, half of the view size; it is used for the texture, the
     * renderbuffer and the viewport that bind sets.
     */
    private int displayWidth;
    private int displayHeight;
    /** The full size given to setDisplaySize, which unbind restores. */
    private int viewWidth;
    private int viewHeight;

    /**
     * Starts true, so the first bind after a positive size is set builds the GL objects.
     */
    public boolean invalidated = true;

    public FrameBufferObject() {
        fbos.add(this);
    }

    public void bind() {
        // Rebuilds stale buffers first, so the completeness check below runs against current
        // objects; an incomplete framebuffer throws RuntimeException.
        checkManaged();
        GL.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboGlId);
        if (GL.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
            != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Incomplere FBO initialization");
        }

        // Configure OpenGL to use the FBO for rendering.
        GL.glViewport(0, 0, displayWidth, displayHeight);
    }

    public void unbind() {
        // Restore OpenGL rendering to the view.
        GL.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Uses the full view size, not the halved buffer size, so later passes cover the whole
        // view.
        GL.glViewport(0, 0,  viewWidth, viewHeight);
    }

    public void setDisplaySize(int displayWidth, int displayHeight) {
        if (this.displayWidth != displayWidth || this.displayHeight != displayHeight) {
            // Rounds half of each dimension: a 1080x1920 view gives a 540x960 buffer, and an odd
            // width of 1081 gives 541.
            this.displayWidth = Math.round(((float)displayWidth / 2));
            this.displayHeight = Math.round(((float)displayHeight / 2));
            this.viewWidth = displayWidth;
            this.viewHeight = displayHeight;
            this.invalidated = true;
        }
    }

    public void invalidate(int displayWidth, int displayHeight) {
        setDisplaySize(displayWidth, displayHeight);
        // A framebuffer name that GL no longer recognises forces a rebuild on the next bind even
        // when the size is unchanged.
        if (!this.invalidated && !GL.glIsFramebuffer(fboGlId)) {
            this.invalidated = true;
        }
    }

    public int getTexId() {
        return colorTexId;
    }

    public void checkManaged() {
        // Nothing is built while either size is zero or negative, so a bind before setDisplaySize
        // uses whatever fboGlId holds, which is 0 at first.
        if (!invalidated || displayWidth <= 0 ||  displayHeight <= 0) {
            return;
        }
        createFBO();
        invalidated = false;
    }

    private void createFBO() {
        //Delete old ones (if existed)
        if (fboGlId > 0) {
            int[] fbs = { fboGlId };
            GL.glDeleteFramebuffers(1, fbs, 0);
            // The texture and renderbuffer are deleted only when a framebuffer existed, since
            // createFBO creates all three together.
            if (colorTexId > 0) {
                int[] textures = { colorTexId };
                GL.glDeleteTextures(1, textures, 0);
            }
            if (depthRbufId > 0) {
                int[] rbufs = { depthRbufId };
                GL.glDeleteRenderbuffers(1, rbufs, 0);
            }
        }

        // Create a new empty FBO.
        int[] fbs = new int[1];
        GL.glGenFramebuffers(1, fbs, 0);
        fboGlId = fbs[0];

        // Create a new 2D texture, for color-buffer.
        int[] textures = new int[1];
        GL.glGenTextures(1, textures, 0);
        colorTexId = textures[0];

        // Create a new renderbuffer, for depth-buffer.
        int[] rbufs = new int[1];
        GL.glGenRenderbuffers(1, rbufs, 0);
        depthRbufId = rbufs[0];

        // Generate an empty texture image for color-buffer
        GL.glBindTexture(GLES20.GL_TEXTURE_2D, colorTexId);
        // Allocates storage of the halved size with null data, so the texture contents are
        // undefined until something is rendered into it.
        GL.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, displayWidth, displayHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GL.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GL.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Enable edge clamping
        GL.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GL.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GL.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthRbufId);
        // The depth storage uses the same size as the color texture, which the framebuffer needs
        // in order to be complete.
        GL.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, displayWidth, displayHeight);
        GL.glBindTexture(GLES20.GL_TEXTURE_2D, colorTexId);

        // Configure FBO
        GL.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboGlId);
        GL.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, colorTexId, 0);
        GL.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthRbufId);

        // Check FBO status
        if (GL.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Incomplere FBO initialization");
        }

        // Unbind everything
        GL.glBindRenderbuffer(GLES20.GL_RENDERBUFFER,0);
        GL.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GL.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static void invalidateAllFBOs(int displayWidth, int displayHeight) {
        // Only flags each entry; GL objects are recreated lazily on each instance's next bind.
        for(int i = 0; i < fbos.size(); i++) {
            FrameBufferObject fbo = fbos.get(i);
            fbo.invalidate(displayWidth, displayHeight);
        }
    }

    public static void clearAllFBOs() {
        // Drops the Java references only; no GL objects are deleted here.
        fbos.clear();
    }
}
