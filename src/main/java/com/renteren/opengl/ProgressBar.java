/*
 * Draws a progress indicator as a textured quad. updateTexture paints a translucent rounded
 * background, an outlined bar, a fill proportional to value and a caption into a Bitmap, uploads
 * it, and sizes the quad from the bitmap's pixel size. Setters call invalidate, which clears
 * attributes. On the next draw, drawPrepareTextures repaints the bitmap and drawPrepareVertices
 * rebuilds the quad, an order that Mesh.draw provides. A NaN value or empty text leaves a
 * zero-size quad, which is how hide takes effect.
 */
package com.renteren.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.renteren.common.Display;

public class ProgressBar extends Mesh{
    private float textSize = 20f;
    private float boundsWidth;
    private float boundsHeight;
    /**
     * The default 0 has zero alpha, so the bar, fill and text are invisible until setColor is
     * called.
     */
    private int color = 0x00000000;
    private String text;
    private int barWidth = 100;
    private int barHeight = 10;
    private int gap = 5;
    private final int padding = 15;
    /**
     * NaN means hidden; any other value is kept between 0 and 1.
     */
    private float value = Float.NaN;
    private float roundX = 5, roundY = 5;
    private float strokeWidth = 2;

    public ProgressBar(ShaderProgram shaderProgram) {
        super(shaderProgram);
        texName = "sTexture";
    }

    public ProgressBar(ShaderProgram shaderProgram, String text) {
        super(shaderProgram);
        texName = "sTexture";
        setText(text);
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
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        if (this.barWidth != barWidth) {
            this.barWidth = barWidth;
            invalidate();
        }
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setBarHeight(int barHeight) {
        if (this.barHeight != barHeight) {
            this.barHeight = barHeight;
            invalidate();
        }
    }

    public int getBarHeight() {
        return barHeight;
    }

    public void setGap(int gap) {
        if (this.gap != gap) {
            this.gap = gap;
            invalidate();
        }
    }

    public int getGap() {
        return gap;
    }

    public void setValue(float value) {
        if (this.value != value) {
            // Clamps the value: 1.5 becomes 1 and -0.2 becomes 0, while NaN passes both Math calls
            // unchanged. Because NaN != NaN, hide invalidates every time it is called.
            this.value = Math.max(0, Math.min(1, value));
            invalidate();
        }
    }

    public float getValue() {
        return this.value;
    }

    public void hide() {
        setValue(Float.NaN);
    }

    private void updateTexture() {
        // Zeroed bounds give a degenerate quad; the previous texture, if any, is left as it was.
        if (Float.isNaN(value) || text == null || text.length() <= 0) {
            this.boundsHeight = 0;
            this.boundsWidth = 0;
            return;
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int tbw = textBounds.width();
        int tbh = textBounds.height();

        // Adds padding of 15 on every side: with an 80x15 text box, barWidth 100, barHeight 10 and
        // gap 5, the bitmap is 130x60.
        int w = Math.max(tbw, barWidth) + (padding * 2);
        int h = gap + tbh + barHeight + (padding * 2);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        bitmap.eraseColor(0x00000000);

        Paint rPaint = new Paint();
        rPaint.setAntiAlias(true);
        rPaint.setColor(0x44000000);
        rPaint.setStyle(Paint.Style.FILL);
        // The background covers the whole bitmap with doubled corner radii and alpha 0x44.
        canvas.drawRoundRect(new RectF(0, 0, w, h), roundX * 2, roundY * 2, rPaint);

        Paint barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(color);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(strokeWidth);
        // Centers the bar horizontally; in the example, left is 15 and the bar spans y 15 to 25.
        float left = (w - barWidth) / 2f;
        RectF r = new RectF(left, padding, left + barWidth, padding + barHeight);
        canvas.drawRoundRect(r, roundX, roundY, barPaint);

        barPaint.setStyle(Paint.Style.FILL);
        // The fill width is value times barWidth, so a value of 0.4 fills 40 of 100 pixels.
        r = new RectF(left, padding, left + (value * barWidth), padding + barHeight);
        canvas.drawRoundRect(r, roundX, roundY, barPaint);

        // The baseline sits padding above the bottom edge; in the example the text starts at x 25
        // with its baseline at y 45.
        canvas.drawText(text, (w - tbw)/2f, h - padding, textPaint);

        // The texture is assigned directly rather than through setTexture, so an existing texture
        // is reloaded instead of disposed.
        if (this.texture == null) {
            this.texture = new Texture(bitmap);
        } else {
            this.texture.loadTexture(bitmap);
        }

        // Already null when reached through drawPrepareTextures; this makes sure the quad is
        // rebuilt with the new bounds.
        attributes = null;

        boundsWidth = Display.toGlSize(w);
        boundsHeight = Display.toGlSize(h);
    }

    private void generateVerticesData() {
        float offsetX = boundsWidth/2;
        float offsetY = boundsHeight/2;

        // The vertex order bottom-left, bottom-right, top-left, top-right suits the triangle strip
        // the base class draws when no indices are set.
        float[] vertices = new float[] {
            -offsetX, -offsetY, 0,
            offsetX, -offsetY, 0,
            -offsetX, offsetY, 0,
            offsetX, offsetY, 0,
        };

        // v = 0 is given to the top edge (+offsetY) and v = 1 to the bottom edge.
        float[] textureCoordinates = new float[] {
            0, 1,
            1, 1,
            0, 0,
            1, 0
        };

        attributes = new VertexShaderAttributes();
        attributes.add(new VertexShaderAttribute("aPosition", 3, vertices));

        if (this.texture != null) {
            attributes.add(new VertexShaderAttribute("aTextureCoord", 2, textureCoordinates));
        }
    }

    public void setTextSize(float textSize) {
        // Sizes of zero or less fall back to 10.
        this.textSize = textSize > 0 ? textSize : 10;
        invalidate();
    }

    protected void invalidate() {
        this.attributes = null;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void drawPrepareTextures() {
        // Must run before drawPrepareVertices, since it sets the bounds the quad is built from.
        if (attributes == null) updateTexture();
        super.drawPrepareTextures();
    }

    @Override
    protected void drawPrepareVertices() {
        if (attributes == null) {
            generateVerticesData();
        }
        super.drawPrepareVertices();
    }

    @Override
    protected void drawCallGlDraw() {
        // With no text nothing is drawn, although the shader setup has already run.
        if (text != null) {
            super.drawCallGlDraw();
        }
    }

    public float getWidth() {
        // Returned in GL units; it stays 0 until the first draw paints the texture.
        return boundsWidth;
    }

    public float getHeight() {
        return boundsHeight;
    }
}
