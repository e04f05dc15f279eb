/*
 * Wraps one GL texture object and uploads an image into it, either from a theme bitmap or a raw
 * resource, or from a Bitmap the caller supplies. Each upload binds the texture and first applies
 * its filter and wrap settings. Textures built from resources register in a static list. After the
 * GL context changes, refreshAllGLTextures recreates only the textures whose ids are no longer
 * valid, while reloadAllGLTextures uploads every listed texture again.
 */
package com.renteren.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLUtils;

import com.renteren.common.ColorTheme;
import com.renteren.common.Disposable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Texture implements Disposable {

	/**
	 * Only the resource-based constructor adds to this list, so textures built from a bitmap are
	 * never refreshed or reloaded.
	 */
	public static final ArrayList<Texture> managedTextures = new ArrayList<Texture>();

	private int glTextureId;

	private TextureFilter minFilter;
	private TextureFilter magFilter;
	private TextureWrap wrapS;
	private TextureWrap wrapT;
	private Context context;
	private int texResourceId;
	private int width;
	private int height;
	/**
	 * A value of -1 means no theme bitmap is used; any value of 0 or more is looked up in the
	 * current theme.
	 */
	private int themeBmpId = -1;
	public boolean applyColorSettings = true;

	public enum TextureFilter {
		Nearest, Linear, MipMap, MipMapNearestNearest, MipMapLinearNearest, MipMapNearestLinear, MipMapLinearLinear;

		/**
		 * Any filter other than Nearest and Linear counts as a mipmap filter.
		 */
		public static boolean isMipMap(Texture.TextureFilter filter) {
			return filter != Nearest && filter != Linear;
		}

		/**
		 * MipMap and MipMapNearestNearest map to the same GL constant. A null filter matches no
		 * branch, so result stays 0 and the method throws.
		 */
		static int toGlFilter(Texture.TextureFilter filter) {
			int result = 0;

			if (filter == Nearest)
				result = GL.GL_NEAREST;
			else if (filter == Linear)
				result = GL.GL_LINEAR;
			else if (filter == MipMap)
				result = GL.GL_NEAREST_MIPMAP_NEAREST;
			else if (filter == MipMapNearestNearest)
				result = GL.GL_NEAREST_MIPMAP_NEAREST;
			else if (filter == MipMapLinearNearest)
				result = GL.GL_LINEAR_MIPMAP_NEAREST;
			else if (filter == MipMapNearestLinear)
				result = GL.GL_NEAREST_MIPMAP_LINEAR;
			else if (filter == MipMapLinearLinear) result = GL.GL_LINEAR_MIPMAP_LINEAR;

			if (result == 0)
				throw new RuntimeException("Unknown TextureFilter: " + filter);
			else
				return result;
		}
	}

	public enum TextureWrap {
		ClampToEdge, Repeat;

		static int toGlWrap(Texture.TextureWrap wrap) {
			int result = 0;

			if (wrap == ClampToEdge)
				result = GL.GL_CLAMP_TO_EDGE;
			else if (wrap == Repeat) result = GL.GL_REPEAT;

			if (result == 0)
				throw new RuntimeException("Unknown TextureWrap: " + wrap);
			else
				return result;
		}
	}

	public enum Format {
		Alpha, Luminance, LuminanceAlpha, RGB, RGBA;

		static int toGlFormat(Texture.Format format) {
			int result = 0;

			if (format == Alpha)
				result = GL.GL_ALPHA;
			else if (format == Luminance)
				result = GL.GL_LUMINANCE;
			else if (format == LuminanceAlpha)
				result = GL.GL_LUMINANCE_ALPHA;
			else if (format == RGB)
				result = GL.GL_RGB;
			else if (format == RGBA) result = GL.GL_RGBA;

			if (result == 0)
				throw new RuntimeException("Unknown Format: " + format);
			else
				return result;
		}

		/**
		 * This is the inverse of toGlFormat; any GL constant outside the five listed formats
		 * throws.
		 */
		static Texture.Format fromGlFormat(int format) {
			Texture.Format result = null;

			if (format == GL.GL_ALPHA)
				result = Alpha;
			else if (format == GL.GL_LUMINANCE)
				result = Luminance;
			else if (format == GL.GL_LUMINANCE_ALPHA)
				result = LuminanceAlpha;
			else if (format == GL.GL_RGB)
				result = RGB;
			else if (format == GL.GL_RGBA) result = RGBA;

			if (result == null)
				throw new RuntimeException("Unknown OpenGL Format: " + format);
			else
				return result;
		}
	}

	/**
	 * The filters, wraps, context and ids must all be set before loadTexture runs, because it
	 * reads every one of them.
	 */
	public Texture(Context context, int texResId, int themeBmpId, Format format, TextureFilter minFilter, TextureFilter magFilter,
			TextureWrap wrapS, TextureWrap wrapT) {
		texResourceId = texResId;
		this.themeBmpId = themeBmpId;
		generateTextureId();
		this.context = context;
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
		loadTexture();
		managedTextures.add(this);
	}

	/**
	 * Not registered in managedTextures. The caller keeps the bitmap, since loadTexture(Bitmap)
	 * does not recycle it.
	 */
	public Texture(Bitmap bitmap, Format format, TextureFilter minFilter, TextureFilter magFilter, TextureWrap wrapS,
			TextureWrap wrapT) {
		generateTextureId();
		this.minFilter = minFilter;
		this.magFilter = magFilter;
		this.wrapS = wrapS;
		this.wrapT = wrapT;
		loadTexture(bitmap);
	}

	public Texture(Bitmap bitmap) {
		this(bitmap, Format.RGBA, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
	}

	public Texture(Context context, int texResId, int themeBmpId) {
		this(context, texResId, themeBmpId, Format.RGBA, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge,
			TextureWrap.ClampToEdge);
	}

	/**
	 * Does nothing while glIsTexture still accepts the id, so an existing image is never uploaded
	 * twice.
	 */
	private void refresh() {
		if (!GL.glIsTexture(glTextureId)) {
			generateTextureId();
			loadTexture();
		}
	}

	/**
	 * Always uploads again, making a new id only when needed, so it also picks up a bitmap from a
	 * theme that has changed since the last upload.
	 */
	private void reload() {
		if (!GL.glIsTexture(glTextureId)) {
			generateTextureId();
		}

		loadTexture();
	}

	/** Loads the bitmap from the current color theme, falling back to the raw resource. */
	private void loadTexture() {
		GL.glBindTexture(GL.GL_TEXTURE_2D, glTextureId);
		GL.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, TextureFilter.toGlFilter(this.minFilter));
		GL.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, TextureFilter.toGlFilter(this.magFilter));
		GL.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, TextureWrap.toGlWrap(wrapS));
		GL.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, TextureWrap.toGlWrap(wrapT));

		Bitmap bitmap = null;
		// A failing theme lookup is swallowed, and the code falls back to the raw resource.
		if (ColorTheme.currentTheme != null && themeBmpId >= 0) {
			try {
				bitmap = ColorTheme.currentTheme.getBitmap(themeBmpId);
			} catch (Exception e) {
				bitmap = null;
			}
		}

		// If neither a theme bitmap nor a positive resource id gives an image, the texture keeps
		// its parameters but gets no image, and width and height stay unchanged.
		if (bitmap == null && texResourceId > 0) {
			InputStream inputStream = context.getResources().openRawResource(texResourceId);
			try {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			GLUtils.texImage2D(GL.GL_TEXTURE_2D, 0, bitmap, 0);
			// The decoded bitmap is local to this method, so it is recycled once GL has its copy.
			bitmap.recycle();
		}
	}

	public void loadTexture(Bitmap bitmap) {
		GL.glBindTexture(GL.GL_TEXTURE_2D, glTextureId);
		GL.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, TextureFilter.toGlFilter(this.minFilter));
		GL.glTexParameterf(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, TextureFilter.toGlFilter(this.magFilter));
		GL.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, TextureWrap.toGlWrap(wrapS));
		GL.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, TextureWrap.toGlWrap(wrapT));

		width = bitmap.getWidth();
		height = bitmap.getHeight();
		GLUtils.texImage2D(GL.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	
	public int getTexResourceId() {
		return this.texResourceId;
	}

	public int getTextureId() {
		return glTextureId;
	}

	private void generateTextureId() {
		int tex[] = new int[1];
		GL.glGenTextures(1, tex, 0);
		glTextureId = tex[0];
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size, drawn through a saturation color matrix,
	 * and leaves the original untouched. A value of 0 gives grayscale and 1 keeps the colors.
	 */
	public Bitmap setSaturation(Bitmap bmpOriginal, float sat) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(sat);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}
	/**
	 * Disposes the OpenGL resources of this particular texture instance.
	 */
	@Override
	public void dispose() {
		int tex[] = new int[] { glTextureId };
		GL.glDeleteTextures(1, tex, 0);
		// -1 marks the texture as deleted.
		glTextureId = -1;
		managedTextures.remove(this);
	}
	
	/**
	 * Only empties the list; it deletes no GL textures.
	 */
	public static void clearAllTextures() {
		managedTextures.clear();
	}

	public static void refreshAllGLTextures() {
		for(int i = 0; i < managedTextures.size(); i++) {
			Texture texture = managedTextures.get(i);
			texture.refresh();
		}
	}

	public static void reloadAllGLTextures() {
		for(int i = 0; i < managedTextures.size(); i++) {
			Texture texture = managedTextures.get(i);
			texture.reload();
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
