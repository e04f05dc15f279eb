/*
 * Draws a text string as a textured quad. The text, color, typeface, size, optional rounded border
 * and offset are painted into a bitmap, which is uploaded as a texture, and the quad is sized to
 * match it. Every setter and refresh call clears attributes, which marks both the bitmap and the
 * vertex data as stale. The next draw then rebuilds the texture in drawPrepareTextures and the
 * quad in drawPrepareVertices.
 */
package com.renteren.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.renteren.common.Display;

public class TextLabel extends Mesh {
	
	protected String text;
	
	/**
	 * Quad size in GL units, taken from the bitmap width and the text height; both are 0 while the
	 * text is null or empty.
	 */
	protected float boundsWidth;
	protected float boundsHeight;

	protected float textSize = 16f;
	/**
	 * Used for both the text fill and the border stroke; 0 is fully transparent, so a label stays
	 * invisible until a color is set.
	 */
	protected int color = 0;
	protected Typeface typeface = Typeface.DEFAULT;
	protected float borderWidth = 0f;
	protected float borderRound = 10f;
	protected float textOffsetX = 0f;
	protected float textOffsetY = 0f;

	public TextLabel(ShaderProgram program) {
		super(program);
		managedMeshes.add(this);
		texName = "sTexture";
	}

	public TextLabel(ShaderProgram program, String text) {
		super(program);
		managedMeshes.add(this);
		texName = "sTexture";
		setText(text);
	}

	@Override
	protected void refresh() {
		invalidate();
	}
	
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		this.invalidate();
	}
	
	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float value) {
		// Only a real change marks the label stale, so setting the same width again does not
		// repaint the bitmap.
		if(borderWidth != value) {
			borderWidth = value;
			invalidate();
		}
	}
	
	public float getBorderRound() {
		return borderRound;
	}

	public void setBorderRound(float value) {
		if(borderRound != value) {
			borderRound = value;
			invalidate();
		}
	}
	
	public void setTextOffset(float valueX, float valueY) {
		if(textOffsetX != valueX || textOffsetY != valueY) {
			textOffsetX = valueX;
			textOffsetY = valueY;
			invalidate();
		}
	}

	/**
	 * Paints the text into a fresh bitmap and uploads it, reusing the existing Texture object
	 * after the first time. Null or empty text skips the painting and leaves the texture as it
	 * was, with zero bounds.
	 */
	protected void updateTexture() {
		if (text != null && text.length() > 0) {
			Paint textPaint = new Paint();
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setAntiAlias(true);
			textPaint.setColor(color);
			textPaint.setTypeface(this.typeface);
			
			Rect bounds = new Rect();
			textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
			// The bitmap is 1.2 times the text bounds, plus another fifth of that height below the
			// baseline. Example: bounds of 100×20 give a width of 120, a height of 24, and a
			// bitmap 24 + 5 = 29 rows tall with the baseline at row 23. Blank text has empty
			// bounds and gets a 1 x 1 bitmap.
			int width = Math.max(1, Math.round(bounds.width() * 1.2f));
			int height = Math.max(1, Math.round(bounds.height() * 1.2f));
			Bitmap textBitmap = Bitmap.createBitmap(width, (int) (height + Math.round(height * 0.2)), Bitmap.Config.ARGB_8888);
			Canvas textBitmapCanvas = new Canvas(textBitmap);
			
			textBitmap.eraseColor(0);
			textBitmapCanvas.drawText(this.text, textOffsetX, height - 1 - textOffsetY, textPaint);
			
			if (borderWidth > 0) {
				Paint paintBorder = new Paint();
				paintBorder.setColor(color);
				paintBorder.setStyle(Paint.Style.STROKE);
				paintBorder.setStrokeWidth(borderWidth);
				
				// Example: width 120, height 24 and borderWidth 2 give a rectangle from (2, 2) to
				// (117, 21). The lower edge is measured from the text height, so the rows added
				// below the baseline lie outside the border.
				textBitmapCanvas.drawRoundRect(new RectF(borderWidth / 2 + 1,
						borderWidth / 2 + 1, 
						width - borderWidth - 1,
						height - borderWidth - 1),
						borderRound, borderRound, paintBorder);
			}
			
			// The first upload creates the Texture; later uploads push the new bitmap into the
			// same GL texture.
			if(texture == null)
				texture = new Texture(textBitmap);
			else
				texture.loadTexture(textBitmap);
			
			// Keeps the vertex data stale, so generateVerticesData rebuilds the quad from the new
			// bounds.
			attributes = null;
			
			boundsWidth = Display.toGlSize(width);
			boundsHeight = Display.toGlSize(height);
		}
		else {
			boundsHeight = 0f;
			boundsWidth = 0f;
		}
	}			
	
	/**
	 * Builds a quad centred on the origin in the order bottom-left, bottom-right, top-left,
	 * top-right. Example: bounds of 0.6 by 0.12 give corners at x = ±0.3 and y = ±0.06.
	 */
	private void generateVerticesData() {
		float x = this.boundsWidth / 2;
		float y = this.boundsHeight / 2;
		float vertices[] = new float[] {
				-x,  -y, 0,
				 x,  -y, 0,
				-x,   y, 0,
				 x,   y, 0,
		};
		// The v coordinate is flipped, so the bottom vertices sample bitmap row 1 and the top
		// vertices row 0, because bitmap rows run top-down.
		float textureCoordinates[] = new float[] { 0, 1, 1, 1, 0, 0, 1, 0 };

		attributes = new VertexShaderAttributes();
		attributes.add(new VertexShaderAttribute("aPosition", 3, vertices));

		// Texture coordinates are added only once a texture exists, which requires non-empty text
		// to have been painted at least once.
		if (texture != null)
			attributes.add(new VertexShaderAttribute("aTextureCoord", 2, textureCoordinates));
	}

	public void setTextSize(float textSize) {
		// A size of zero or less falls back to 10.
		this.textSize = textSize > 0 ? textSize : 10f;
		invalidate();
	}
	
	public float getTextSize() {
		return this.textSize;
	}
	
	public Typeface getTextTypeface() {
		return this.typeface;
	}
	
	public void setTextTypeface(Typeface value) {
		// This compares references, so an equal but distinct Typeface still triggers a repaint.
		if(this.typeface != value) {
			this.typeface = value;
			invalidate();
		}
	}

	public void invalidate() {
		attributes = null;
	}

	@Override
	protected void drawPrepareTextures() {
		if (attributes == null) updateTexture();
		super.drawPrepareTextures();
	}

	@Override
	protected void drawPrepareVertices() {
		if (attributes == null) generateVerticesData();
		super.drawPrepareVertices();
	}
	
	@Override
	protected void drawCallGlDraw() {
		// Null text draws nothing. An empty string still reaches the draw, but with a zero-size
		// quad.
		if(text != null) super.drawCallGlDraw();
	}
	
	public float getWidth() {
		return this.boundsWidth;
	}
	
	public float getHeight() {
		return this.boundsHeight;
	}
}
