/*
 * Renders a reflecting water surface. Each draw first renders the group's children in reflection
 * mode into a frame buffer. It then draws its own quad with the water shader, which samples that
 * buffer and a repeating distortion texture. A time-based flow offset advances every frame and
 * goes to the shader. reset clears the timing and averaging state but keeps the accumulated flow.
 */
package com.renteren.wallpaper;

import android.content.Context;
import android.content.ContextWrapper;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.renteren.common.Resetable;
import com.renteren.common.Resetables;
import com.renteren.lakeBridge.R;
import com.renteren.opengl.FrameBufferObject;
import com.renteren.opengl.GL;
import com.renteren.opengl.Group;
import com.renteren.opengl.ShaderProgram;
import com.renteren.opengl.Texture;
import com.renteren.opengl.VertexShaderAttribute;
import com.renteren.opengl.VertexShaderAttributes;

public class Water extends Group implements Resetable {

	protected long prevPassTime = 0;
	protected int passCount = 0;
	protected float flowSum = 0f, flowStep = 0f, flow = 0f;
	/**
	 * Flow units per second; at 0.10 one full unit takes ten seconds.
	 */
	protected float flowPerSec = 0.10f;
	
	/**
	 * Holds the reflection render, sampled on texture unit 2.
	 */
	private FrameBufferObject fbo;
	private Texture dudvTex;

	public Water(Context context, int normalTexResId, int dudvTexResId) {
		super();
		
		fbo = new FrameBufferObject();

		// Repeat wrapping lets the shader's flow offset tile the texture seamlessly.
		this.dudvTex = new Texture(context, dudvTexResId, -1, Texture.Format.RGBA, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		this.dudvTex.applyColorSettings = false;

		this.shaderProgram = new ShaderProgram((ContextWrapper) context, R.raw.water_vertex, R.raw.water_fragment);

		this.sy = -1f;
		
		// The quad never changes, so its vertices are built once here.
		generateVerticesData();
		
		Resetables.add(this);
	}

	private void generateVerticesData() {

		this.attributes = new VertexShaderAttributes();
		this.attributes.add(new VertexShaderAttribute("aVertPosition", 3, new float[] { -0.5f, -0.5f, 0, 0.5f, -0.5f, 0, -0.5f, 0.5f, 0, 0.5f, 0.5f, 0, }));
		// V is 1 on the bottom vertices and 0 on the top ones.
		this.attributes.add(new VertexShaderAttribute("aTextureCoord", 2, new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }));
	}

	@Override
	protected void drawPrepareTextures() {

		GL.glActiveTexture(GLES20.GL_TEXTURE1);
		GL.glBindTexture(GLES20.GL_TEXTURE_2D, this.dudvTex.getTextureId());
		this.shaderProgram.setUniformi("texDudvMap", 1);

		GL.glActiveTexture(GLES20.GL_TEXTURE2);
		GL.glBindTexture(GLES20.GL_TEXTURE_2D, this.fbo.getTexId());
		this.shaderProgram.setUniformi("texReflection", 2);

	}

	@Override
	public void draw(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing) {
		
		//render scene to FBO
		int[] frontFace = new int[1];
		
		// Colour and depth are cleared, so the previous frame's reflection does not remain.
		this.fbo.bind();
		
		GL.glClearColor(0, 0, 0, 0);
		GL.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		//reflection water render
		GLES20.glGetIntegerv(GLES20.GL_FRONT_FACE, frontFace, 0);
		GL.glFrontFace(GLES20.GL_CW);
		
		// Children are always drawn as reflections here, whatever flag the caller passed.
		super.draw(projMatrix, viewMatrix, true);
		
		GL.glFrontFace(frontFace[0]);
		
		
		this.fbo.unbind();
		
		//render water
		
		GLES20.glGetIntegerv(GLES20.GL_FRONT_FACE, frontFace, 0);
		GL.glFrontFace(GLES20.GL_CW);
		
		// Pushed so the transforms applied while preparing the matrix are undone after the quad is
		// drawn.
		this.matrixStack.pushMatrix(viewMatrix);
		
		if (this.shaderProgram != null) {

			this.shaderProgram.begin();
			{
				drawPrepareTextures();

				drawPrepareVertices();

				// The water quad itself is drawn in normal mode, not as a reflection.
				drawPrepareProjMatrix(projMatrix, viewMatrix, false);
				drawCallGlDraw();
			}
			this.shaderProgram.end();
		}

		GL.glFrontFace(frontFace[0]);

		this.matrixStack.popMatrix(viewMatrix);
	}

	@Override
	protected void drawCallGlDraw() {

		long now = SystemClock.elapsedRealtime();
		// ulozit cas refreshu aby sme na dalsom vykresleni nastavili pass podla
		// toho
		if (this.prevPassTime > 0) {
			long ptms = now - this.prevPassTime;
			// A 16 ms frame gives 0.016 × 0.10 = 0.0016.
			this.flowStep = (ptms / 1000f) * this.flowPerSec;
		}

		this.prevPassTime = now;
		this.passCount++;

		// Flow advances by the mean step of all passes, which damps single slow frames. For
		// example, steps 0, 0.0016 and 0.0016 average to about 0.00107.
		this.flowSum += this.flowStep;

		// v pripade ze sa nastavelo velmi velke mnozstvo volani ktore utlmi pass
		// na velmi maly, resetovat counter
		if (this.passCount > 10000) {
			// pouzit posledny rozdiel
			this.passCount = 1;
			// After 10000 passes, the average restarts from the latest step.
			this.flowSum = this.flowStep;
		}

		// average
		this.flow += this.flowSum / this.passCount;

		// flowPerSec is positive, so flow only grows, and only the upper bound needs wrapping:
		// 1.03 becomes 0.03.
		if (this.flow > 1) {
			this.flow %= 1;
		}

		this.shaderProgram.setUniformf("flowOffset", this.flow);
		this.shaderProgram.setUniformf("zoomFactor", Math.max(0.1f, 1f));

		super.drawCallGlDraw();
	}

	@Override
	public void reset() {
		// On the next pass prevPassTime is 0, so flowStep stays 0 instead of spanning the gap.
		this.passCount = 0;
		this.prevPassTime = 0;
		this.flowSum = 0;
		this.flowStep = 0;
	}
}
