/*
 * A text label that, once started, drifts, grows and fades over a time window measured with
 * SystemClock.elapsedRealtime(). Each draw runs computeMotion before the parent prepares its
 * matrices. The offset and scale built up there are applied in translateViewMatrix, and the
 * opacity goes to the shader's "opacity" uniform in drawCallGlDraw. start() must be called first:
 * until then startTime is 0, so isFlying() is false and nothing is drawn.
 */
package com.renteren.lakeBridgeLite;

import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.renteren.opengl.ShaderProgram;
import com.renteren.opengl.TextLabel;

public class FlyingText extends TextLabel{
	private long	startTime = 0;
	public long		showTimeMs = 1000;
	public long		hideTimeMs = 1000;
	public long		flowTimeMs = 6000;
	public float	flowXPerSec = 0.01f;
	public float	flowYPerSec = 0.001f;
	public float	scalePerSec = 0.05f;
	
	protected float flowXstep = 0;
	protected float flowYstep = 0;
	protected float scaleStep = 0;
	
	protected float flowX = 0;
	protected float flowY = 0;
	protected float scale = 0;
	protected float opacity = 0;

	protected long prevPassTime = 0;
	
	protected int passCount = 0;
	
	protected float flowXSum = 0;
	protected float flowYSum = 0;
	protected float scaleSum = 0;
	
	private boolean wasFlying;
	

	public FlyingText(ShaderProgram shaderProgram, String text) {
		super(shaderProgram, text);
	}

	private void computeMotion()
	{
		long now = SystemClock.elapsedRealtime();
		boolean nowFlying = isFlying(); // If it is flying now
		if (nowFlying) // Compute flowXStep and flow YStep when needed
		{
			wasFlying = true;
			
			if (this.prevPassTime > 0) // Skip if first pass
			{
				// Each step is the elapsed time since the previous draw, scaled per second: a 16
				// ms frame gives flowXstep = 0.016 * 0.01 = 0.00016. On the first pass after
				// start() prevPassTime is 0, so the steps stay 0.
				long ptms = (now - this.prevPassTime); // Flowing milliseconds now
				flowXstep = ptms/1000f * flowXPerSec;
				flowYstep = ptms/1000f * flowYPerSec;
				scaleStep = ptms/1000f * scalePerSec;
			}

			++passCount;
			this.flowXSum += flowXstep;
			this.flowYSum += flowYstep;
			this.scaleSum += scaleStep;
			
			// Each position and scale advances by the running average of all steps so far, not the
			// latest one, which smooths uneven frame times. For example, steps 0 and 0.00016 add
			// 0.00008 on the second pass.
			this.flowX += this.flowXSum/this.passCount;
			this.flowY += this.flowYSum/this.passCount;
			this.scale += this.scaleSum/this.passCount;
			
			if (isShowing())
			{
				// Fades in linearly: 500 ms after start with showTimeMs 1000 gives opacity 0.5,
				// capped at 1.
				this.opacity = (float)(now - this.startTime)/this.showTimeMs;
				this.opacity = Math.min(this.opacity, 1f);
			}
			else if (isHidding())
			{
				long endTime = startTime + flowTimeMs;
				// Fades out over the last hideTimeMs of the flight: with flowTimeMs 6000 and
				// hideTimeMs 1000, at 5500 ms the opacity is 0.5, floored at 0.
				this.opacity = (float)(endTime - now)/this.hideTimeMs;
				this.opacity = Math.max(this.opacity, 0f);
			}
			else
			{
				this.opacity = 1f;
			}
		}
		else if (wasFlying) // If is not flying now, make transparent
		{
			wasFlying = false;
			opacity = 0f;
		}
		
		// Updated on every call, even when not flying, so the next frame's step measures only one
		// frame interval.
		this.prevPassTime = now;
	}
	
	@Override
	protected void drawPrepareProjMatrix(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing)
	{
		computeMotion(); // Compute motion;
		super.drawPrepareProjMatrix(projMatrix, viewMatrix, reflectionDrawing); // Then call super method to prepare projection matrix
	}
	
	@Override
	protected void translateViewMatrix(float[] vMatrix, boolean reflectionDrawing)
	{
		if (vMatrix == null)
			return;
		if(!reflectionDrawing)
		{
			Matrix.translateM(vMatrix, 0, x + flowX, y + flowY, z);
			Matrix.rotateM(vMatrix, 0, rx, 1f, 0f, 0f);
			Matrix.rotateM(vMatrix, 0, ry, 0f, 1f, 0f);
			Matrix.rotateM(vMatrix, 0, rz, 0f, 0f, 1f);
			// The growth is added to the x and y scale only, leaving depth unscaled.
			Matrix.scaleM(vMatrix, 0, sx + scale, sy + scale, sz);
		}
		else
		{
			Matrix.translateM(vMatrix, 0, x + this.reflectionX + flowX, y + this.reflectionY + flowY, z + this.reflectionZ);
			Matrix.rotateM(vMatrix, 0, rx + this.reflectionRx, 1f, 0f, 0f);
			Matrix.rotateM(vMatrix, 0, ry + this.reflectionRy, 0f, 1f, 0f);
			Matrix.rotateM(vMatrix, 0, rz + this.reflectionRz, 0f, 0f, 1f);
			// A NaN reflection scale means no override, so the normal scale is used on that axis.
			Matrix.scaleM(vMatrix, 0, Float.isNaN(this.reflectionSx) ? sx + scale : this.reflectionSx + scale, Float.isNaN(this.reflectionSy) ? sy + scale : this.reflectionSy + scale, Float.isNaN(this.reflectionSz) ? sz : this.reflectionSz);
		}
	}
	
	@Override
	protected void drawCallGlDraw()
	{
		Log.i("Fly", String.format("Status: %s, Opacity: %f", (isShowing()? "Showing" : ( isHidding() ? "Hidding" : "Flowing")), opacity));
		if (isFlying()|wasFlying) // If is not flying, don't draw anything
		{
			shaderProgram.setUniformf("opacity", opacity);
			super.drawCallGlDraw(); // Then call super method to draw
		}
	}
	
	
	
	/**
	 * Clears all accumulated motion so that a restart begins again from the base position, fully
	 * transparent.
	 */
	public void start() // call me for restart
	{
		this.passCount = 0;
		this.prevPassTime = 0;
		
		this.flowY = 0;
		this.flowX = 0;
		this.scale = 0;
		this.opacity = 0;
		
		this.scaleStep = 0;
		this.flowYstep = 0;
		this.flowXstep = 0;
		
		this.scaleSum = 0;
		this.flowYSum = 0;
		this.flowXSum = 0;
		
		startTime = SystemClock.elapsedRealtime();
	}
	
	public boolean isFlying()
	{
		long spentTime = SystemClock.elapsedRealtime() - startTime;
		return startTime > 0 && spentTime <= flowTimeMs; // a label never started (startTime 0) does not fly
	}
	
	public boolean isShowing()
	{
		long spentTime = SystemClock.elapsedRealtime() - startTime;
		return spentTime <= showTimeMs;
	}
	
	public boolean isHidding()
	{	
		long endTime = startTime + flowTimeMs;
		long now = SystemClock.elapsedRealtime();
		// True only inside the final hideTimeMs of the flight, e.g. 5000–6000 ms after start.
		return (now >= (endTime - this.hideTimeMs)) && (now <= endTime);
	}
	
	public boolean clicked(float xPos, float yPos)
	{
		// The hit box is centred on the drifted position, but it uses boundsWidth and boundsHeight
		// without the added scale.
		float leftX = x + flowX, upperY = y + flowY;
		RectF textBounds = new RectF((leftX - boundsWidth/2f), (upperY - boundsHeight/2f), (leftX + boundsWidth/2f), (upperY + boundsHeight/2f));
		return textBounds.contains(xPos, yPos);
	}

}
