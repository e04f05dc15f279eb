/*
 * Base drawable that sets up a shader's texture, vertex attributes and MVP matrix, then issues a
 * GL draw call, with hooks that subclasses override to build their data lazily. draw runs the
 * hooks in a fixed order (textures, vertices, matrix, draw call) between shaderProgram.begin and
 * end. drawCallGlDraw relies on the vertex count that drawPrepareVertices stores. Each mesh keeps
 * its own transform, plus optional reflection offsets that are applied when drawing into a
 * reflection pass.
 */
package com.renteren.opengl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renteren.common.MatrixStack;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class Mesh {
    /**
     * invalidateAllMeshes refreshes the meshes in this list; neither constructor adds to it.
     */
    public static final ArrayList<Mesh> managedMeshes = new ArrayList<Mesh>();

    protected static String TAG = "com.renteren.wallpaper";

    protected static final int FLOAT_SIZE_BYTES = 4;

    protected String texName;
    protected Texture texture;
    protected VertexShaderAttributes attributes;
    protected ShaderProgram shaderProgram;
    protected ShortBuffer indicesBuffer = null;
    protected int numOfIndices = -1;
    protected int numOfVertices = -1;
    public boolean visible = true;
    public float x = 0, y = 0, z = 0, rx = 0, ry = 0, rz = 0, sx = 1, sy = 1, sz = 1;
    public float reflectionX = 0, reflectionY = 0, reflectionZ = 0, reflectionRx = 0, reflectionRy = 0, reflectionRz = 0;
    /**
     * NaN means the reflection pass reuses the normal scale on that axis.
     */
    public float reflectionSx = Float.NaN, reflectionSy = Float.NaN, reflectionSz = Float.NaN;
    public boolean drawOnlyToReflection = false;

    protected MatrixStack matrixStack = new MatrixStack();
    protected float[] mvpMatrix = new float[16];


    public static void invalidateAllMeshes() {
        // Calls each mesh's refresh hook, which is empty in this class.
        for(int i = 0; i < managedMeshes.size(); i++) {
            Mesh mesh = managedMeshes.get(i);
            mesh.refresh();
        }
    }

    public Mesh() {
    }

    public Mesh(ShaderProgram shaderProgram) {
        this.shaderProgram = shaderProgram;
    }

    public void setTexture(String texName, Texture texture) {
        // Disposes the texture held before taking the new one; texName is the sampler uniform that
        // gets set at draw time.
        if (this.texture != null) {
            this.texture.dispose();
        }
        this.texName = texName;
        this.texture = texture;

    }

    public Texture getTexture() {
        return texture;
    }

    protected void refresh() {}

    protected void setIndices(short[] indices) {
        // Two bytes per short, in a direct buffer in native byte order, since GL reads client-side
        // index data from it; the position is reset to 0 so the draw reads from the first index.
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indicesBuffer = ibb.asShortBuffer();
        indicesBuffer.put(indices);
        ((Buffer) indicesBuffer).position(0);

        numOfIndices = indices.length;
    }

    /**
     * Translates, rotates about X, Y and Z, then scales, all in place on vMatrix, so vertices are
     * scaled first and translated last. In reflection mode the offsets are added to position and
     * angles: y = 1 with reflectionY = -2 translates to -1.
     */
    protected void translateViewMatrix(float[] vMatrix, boolean reflectionDrawing) {
        if (vMatrix == null) return;

        if (!reflectionDrawing) {
            Matrix.translateM(vMatrix, 0, x, y, z);
            Matrix.rotateM(vMatrix, 0, rx, 1, 0, 0);
            Matrix.rotateM(vMatrix, 0, ry, 0, 1, 0);
            Matrix.rotateM(vMatrix, 0, rz, 0, 0, 1);
            Matrix.scaleM(vMatrix, 0, sx, sy, sz);
        } else {
            Matrix.translateM(vMatrix, 0, x + reflectionX, y + reflectionY, z + reflectionZ);
            Matrix.rotateM(vMatrix, 0, rx + reflectionRx, 1, 0, 0);
            Matrix.rotateM(vMatrix, 0, ry + reflectionRy, 0, 1, 0);
            Matrix.rotateM(vMatrix, 0, rz + reflectionRz, 0, 0, 1);
            Matrix.scaleM(vMatrix, 0, Float.isNaN(reflectionSx) ? sx : reflectionSx, Float.isNaN(reflectionSy) ? sy : reflectionSy, Float.isNaN(reflectionSz) ? sz : reflectionSz);
        }

    }

    public void draw(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing) {
        if (!visible) return;

        if (drawOnlyToReflection && !reflectionDrawing) {
            return;
        }

        // drawPrepareProjMatrix changes viewMatrix in place; this push and the pop below bracket
        // that change.
        matrixStack.pushMatrix(viewMatrix);

        // Without a shader nothing is drawn, but the push and pop still happen.
        if (shaderProgram != null) {
            shaderProgram.begin();

            drawPrepareTextures();

            drawPrepareVertices();

            drawPrepareProjMatrix(projMatrix, viewMatrix, reflectionDrawing);

            drawCallGlDraw();

            shaderProgram.end();
        }

        matrixStack.popMatrix(viewMatrix);
    }

    protected void drawPrepareTextures() {
        if (texture != null) {
            GL.glActiveTexture(GLES20.GL_TEXTURE0);
            GL.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
            // The sampler named texName reads from texture unit 0.
            shaderProgram.setUniformi(texName, 0);
        }
    }

    protected void drawPrepareVertices() {
        if (attributes != null) {
            // Stored here because drawCallGlDraw uses it for non-indexed draws.
            numOfVertices = attributes.getVerticesCount();
            attributes.bind(shaderProgram);
        }
    }

    protected void drawPrepareProjMatrix(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing) {
        translateViewMatrix(viewMatrix, reflectionDrawing);

        // uMVPMatrix is the projection times the model-view; projMatrix itself is left unchanged.
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, viewMatrix, 0);

        shaderProgram.setUniformMatrix4("uMVPMatrix", mvpMatrix);
    }

    protected void drawCallGlDraw() {
        // Indexed meshes draw as separate triangles; without indices the vertices are drawn as a
        // triangle strip.
        if (indicesBuffer != null && numOfIndices > 0) {
            GL.glDrawElements(GLES20.GL_TRIANGLES, numOfIndices, GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
        } else {
            GL.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, numOfVertices);
        }
    }
}
