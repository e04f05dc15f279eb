/*
 * Renders a live-wallpaper lake scene with OpenGL ES and routes preference, touch and
 * wallpaper-offset events into it. The scene graph is built once, on the first onSurfaceCreated. A
 * root group and a Water group both contain the same sliding group of clouds, landscape,
 * reflection plane and trees, so each frame draws the water with the reflection flag set and then
 * the root normally. Speed and sway edits reach clouds and trees directly, while a colour-theme
 * edit reloads the theme and defers texture reloading to the next onSurfaceChanged.
 * setSharedPreferences must run before the surface is created, because theme reading and the first
 * settings pass both use mPreferences.
 */
package com.renteren.lakeBridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.renteren.common.ColorTheme;
import com.renteren.common.Display;
import com.renteren.common.Resetables;
import com.renteren.opengl.FrameBufferObject;
import com.renteren.opengl.GL;
import com.renteren.opengl.Group;
import com.renteren.opengl.Mesh;
import com.renteren.opengl.Plane;
import com.renteren.opengl.ShaderProgram;
import com.renteren.opengl.TextLabel;
import com.renteren.opengl.Texture;
import com.renteren.wallpaper.Clouds;
import com.renteren.wallpaper.DisplayChangeListener;
import com.renteren.wallpaper.FingerListener;
import com.renteren.wallpaper.SlidingGroup;
import com.renteren.wallpaper.Tree;
import com.renteren.wallpaper.WallpaperOffsetChange;
import com.renteren.wallpaper.WallpaperOffsetChangeListener;
import com.renteren.wallpaper.Water;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LakeBridgeRenderer implements GLSurfaceView.Renderer, WallpaperOffsetChangeListener,
	SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Used to load themes, shaders and textures; the trial subclass also reads it.
	 */
	protected Context context;
	private static String TAG = "com.renteren.lakeBridge";

	public static final String SHARED_PREFS_NAME = "lakebridgewallpapersettings";

	/**
	 * Set from Display metrics in onSurfaceChanged and both 0 before it; touch deltas and the
	 * label's one-pixel margin are divided by them.
	 */
	protected int displayWidth, displayHeight; // for updating layout
	/**
	 * Short side over long side, so at most 1; for 1080x1920 it is 0.5625.
	 */
	private float viewRatio;

	private final ArrayList<FingerListener> fingerListeners = new ArrayList<FingerListener>();
	private final ArrayList<WallpaperOffsetChangeListener> wallpaperOffsetChangeListeners = new ArrayList<WallpaperOffsetChangeListener>();
	private final ArrayList<DisplayChangeListener> displayChangeListeners = new ArrayList<DisplayChangeListener>();

	private Water waterGroup;
	private SlidingGroup wallGroup;
	protected Mesh root;

	private float[] projViewMatrix = new float[16];
	private float[] viewMatrix = new float[16];

	private TextLabel debugLabel;
	private int frames = 0;
	private float fps;
	private long lastFrameTime = 0;

	private SharedPreferences mPreferences;

	private ColorTheme colorTheme = null;

	private Clouds clouds;
	/**
	 * Starts true so the first readPreferences loads the theme; textureInvalid is raised only by a
	 * theme change and consumed by onSurfaceChanged.
	 */
	private boolean prefInvalid = true;
	private boolean textureInvalid = false;

	private final int skyColor1 = 0x4f93d3ff, skyColor2 = 0x67b2ecff;
	private boolean showDebugLabel = true;
	private final ArrayList<Tree> trees = new ArrayList<Tree>();

	/**
	 * Must be called before onSurfaceCreated, since readPreferences and the null-key settings pass
	 * dereference mPreferences.
	 */
	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		mPreferences = sharedPreferences;
		mPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// A null key means apply every setting; onSurfaceCreated uses it once meshes exist. The
		// clouds and trees checks cover changes that arrive before prepareMeshes has built them.
		if (key == null || key.equals("cloudSpeed")
				|| key.equals("windDirection")) {
			if (clouds != null) {
				float speed = getFloatSharedPref(sharedPreferences,
						"cloudSpeed", 0.9f);
				clouds.setFlow(speed,
						sharedPreferences.getString("windDirection", "ToMe"));
			}
		}

		if (key == null || key.equals("treesSpeed")) {
			if (trees.size() > 0) {
				float speed = getFloatSharedPref(sharedPreferences,
						"treesSpeed", 1f);
				for (Tree t : trees) {
					t.setSpeedSetting(speed);
				}
			}
		}

		if (key == null || key.equals("treesSway")) {
			if (trees.size() > 0) {
				float swaySetting = getFloatSharedPref(sharedPreferences,
						"treesSway", 1f);
				for (Tree t : trees) {
					t.setSwaySetting(swaySetting);
				}
			}
		}

		// Theme keys are handled only for a real key, since the null-key pass follows a fresh
		// readPreferences anyway. Clearing prefInvalid happens inside getColorTheme, which reloads
		// the theme; textures are only flagged here and reloaded at the next onSurfaceChanged.
		if (key != null && (key.equals("colorTheme") || key.equals("customColorSettings"))) {
			prefInvalid = true;
			ColorTheme cs = getColorTheme();
			if (clouds != null)
				clouds.setSkyColorSettings(cs);
			textureInvalid = true;
		}
	}

	/**
	 * Rereads the theme only when prefInvalid is set, otherwise returns the cached one.
	 */
	private ColorTheme getColorTheme() {
		readPreferences();
		return colorTheme;
	}

	/**
	 * Names are matched ignoring case; Grayscale, Sepia and Custom load the matching theme, and
	 * anything else, including the default Natural, leaves the theme null. A failed load is logged
	 * and the new, possibly partly loaded theme is still kept. The result is published to
	 * ColorTheme.currentTheme, which prepareMeshes reads for the clouds.
	 */
	private void readPreferences() {
		if (prefInvalid) {
			String theme = mPreferences.getString("colorTheme", "Natural");

			if (theme.equalsIgnoreCase("Grayscale")) {
				colorTheme = new ColorTheme();
				try {
					colorTheme.load(context, "grayscale");
				} catch (Exception ex) {
					Log.e(TAG, String.format("Cannot load custom theme. Error %s.", ex.getMessage()));
				}
			} else if (theme.equalsIgnoreCase("Sepia")) {
				colorTheme = new ColorTheme();
				try {
					colorTheme.load(context, "sepia");
				} catch (Exception ex) {
					Log.e(TAG, String.format("Cannot load custom theme. Error %s.", ex.getMessage()));
				}
			} else if (theme.equalsIgnoreCase("Custom")) {
				colorTheme = new ColorTheme();
				try {
					colorTheme.load(context, "custom");
				} catch (Exception ex) {
					Log.e(TAG, String.format("Cannot load custom theme. Error %s.", ex.getMessage()));
				}
			} else {
				colorTheme = null;
			}
			ColorTheme.currentTheme = colorTheme;
			prefInvalid = false;
		}
	}

	/**
	 * Numbers are stored as strings, so "1.5" gives 1.5f while an unparsable value such as "fast"
	 * falls back to defaultValue.
	 */
	private float getFloatSharedPref(SharedPreferences sharedPreferences,
			String name, float defaultValue) {
		float result;
		try {
			String val = sharedPreferences.getString(name,
					Float.toString(defaultValue));
			result = Float.parseFloat(val);
		} catch (NumberFormatException ex) {
			result = defaultValue;
		}
		return result;
	}

	public LakeBridgeRenderer(Context context) {
		this.context = context;

		Display.updateMetrics(context); 

		// Starting values for Moving-mode edits; each drag adds its offsets to a snapshot of
		// these.
		editMode_ly = 1; editMode_lx = 1; editMode_rot = 100;
	}

	/**
	 * Stops preference callbacks and drops every listener and tree reference; the scene graph
	 * itself is left in place.
	 */
	public void release() {
		if (mPreferences != null) {
			mPreferences.unregisterOnSharedPreferenceChangeListener(this); 
			mPreferences = null;
		}

		trees.clear();
		fingerListeners.clear();
		wallpaperOffsetChangeListeners.clear();
		displayChangeListeners.clear();
	}

	@Override
	public void onDrawFrame(GL10 glUnused) {
		// In Moving mode the drag turns editMesh: movingX is a width fraction, so with rotTouch
		// 100 a leftward drag of half the width gives movingX 0.5 and rx 100 + 22.5 = 122.5.
		if (touched && editMesh != null && touchModeIsMoving()) {
			editMode_lx = lxTouch + movingX / 6;
			editMode_ly = lyTouch + movingY / 6;
			editMode_rot = rotTouch + movingX * 45;
			editMesh.rx = editMode_rot; 
		} 

		updateLabelPosition();
		drawLabel();
		// Clear color and depth buffers
		GL.glClear(GL10.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// Until prepareMeshes has run only the clear happens.
		if (root == null)
			return;

		// The water pass goes first, with the reflection flag, then the root draws the same
		// sliding group normally.
		if (waterGroup != null)
			waterGroup.draw(projViewMatrix, viewMatrix, true);
		root.draw(projViewMatrix, viewMatrix, false);
	}

	/**
	 * A lastFrameTime of 0 marks the first call and only starts timing; the value 1 set by
	 * invalidateFpsText forces a label refresh on the next frame while skipping the fps
	 * calculation.
	 */
	private void drawLabel() {

		if (debugLabel != null && debugLabel.visible != showDebugLabel)
			debugLabel.visible = showDebugLabel;

		if (lastFrameTime == 0) {
			lastFrameTime = SystemClock.elapsedRealtime();
			frames = 0;
		} else {
			frames++;
			long now = SystemClock.elapsedRealtime();
			String events = "";

			if (now - lastTextureRegenerateTime <= 5000)
				events += "TxG ";

			// The label refreshes once a second, or on every frame while an event tag is present.
			if (now >= lastFrameTime + 1 * 1000 || events.length() > 0) {
				if (lastFrameTime > 1) {
					long time = now - lastFrameTime;
					// For example, 55 frames in 1100 ms gives 55 * (1000 / 1100) = 50.0 fps.
					this.fps = frames * (1000f / time);
				}

				if (debugLabel != null) {
					if (touchModeIsMoving() && editMesh != null) {
						debugLabel.setText(String.format(
								"%s[%.1f fps] Mesh: sx:%.3f, sy:%.3f, rot: %.2f)",
								events, fps, editMesh.sx, editMesh.sy, editMesh.rx));
					} else
						debugLabel.setText(String.format("%s[%.1f fps]",
								events, fps));
				}
				frames = 0;
				lastFrameTime = now;
			}
		}
	}

	/**
	 * The passed size is replaced by Display metrics, so layout follows the display rather than
	 * the surface arguments.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width_px, int height_px) {

		Display.updateMetrics(context);
		width_px = Display.getWidthPixels();
		height_px = Display.getHeightPixels();

		this.displayWidth = width_px;
		this.displayHeight = height_px;
		GL.glViewport(0, 0, width_px, height_px);

		viewRatio = width_px > height_px ?

		((float) height_px) / width_px :

		((float) width_px) / height_px;

		Matrix.setIdentityM(viewMatrix, 0);

		// Camera at z=1 looking at the origin, y axis up
		Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);

		float viewWidth, viewHeight;

		Matrix.setIdentityM(projViewMatrix, 0);
		// The long side spans 1 GL unit and the short side viewRatio at the near plane, which sits
		// at distance 1 from the camera at z=1, i.e. at z=0. Portrait 1080x1920 gives x from
		// -0.28125 to 0.28125 and y from -0.5 to 0.5.
		if (width_px > height_px) {
			Matrix.frustumM(projViewMatrix, 0,

			-0.5f, 0.5f,
					-viewRatio / 2, viewRatio / 2,

					1.0f, 30.0f);

			viewWidth = 1f;
			viewHeight = viewRatio;
		} else {
			Matrix.frustumM(projViewMatrix, 0, -viewRatio / 2, viewRatio / 2,

					-0.5f, 0.5f,

					1.0f, 30.0f);

			viewWidth = viewRatio;
			viewHeight = 1;
		}

		// Listeners get pixel size, GL extent and ratio before GL objects are reset, so they can
		// relayout first.
		for (DisplayChangeListener dchl : displayChangeListeners)
			dchl.onDisplayChanged(width_px, height_px, viewWidth, viewHeight,
					viewRatio);

		Resetables.resetAll();

		// A pending theme change needs a full texture reload; otherwise existing textures are only
		// refreshed for the surface.
		if (textureInvalid) {
			Texture.reloadAllGLTextures();
			textureInvalid = false;
		} else
			Texture.refreshAllGLTextures();

		// Shaders, frame buffers sized to the new surface, and meshes are all invalidated after
		// each surface change.
		ShaderProgram.invalidateAllShaderPrograms();
		FrameBufferObject.invalidateAllFBOs(width_px, height_px);
		Mesh.invalidateAllMeshes();

		if (wallGroup != null)
			wallGroup.updateDisplayMetrics();
	}

	/**
	 * Blend and cull state is set on every creation because a new GL context starts without it;
	 * the scene is built only the first time. GL_ONE with GL_ONE_MINUS_SRC_ALPHA is
	 * premultiplied-alpha blending.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (root == null) {
			GL.glEnable(GL.GL_CULL_FACE);
			GL.glEnable(GL.GL_BLEND);
			GL.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

			// Forces the theme to be reread so the textures created next use the current colours.
			prefInvalid = true;

			readPreferences();
			prepareMeshes();
			// Pushes cloud, speed and sway settings into the objects just built.
			onSharedPreferenceChanged(mPreferences, null);
		} else {
			GL.glEnable(GL.GL_CULL_FACE);
			GL.glEnable(GL.GL_BLEND);
			GL.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
		}
	}

	/**
	 * The sliding group is added to both root and water, so its content is drawn normally and as
	 * the water reflection. It also receives scroll and offset events.
	 */
	protected void prepareMeshes() {

		ShaderProgram spDefault = new ShaderProgram(
				(ContextWrapper) context,
				R.raw.default_vertex, R.raw.default_fragment);

		Group gr = new Group(); // No shader
		root = gr;

		waterGroup = new Water(context,
				R.drawable.normalmap, R.drawable.dudvmap);
		waterGroup.reflectionY = -0.13f;

		wallGroup = new SlidingGroup(); // No shader
		wallGroup.y = -0.1f;
		wallGroup.sx = 1.2f;
		wallGroup.sy = 1.2f;
		gr.add(wallGroup);
		waterGroup.add(wallGroup); // water surface
		fingerListeners.add(wallGroup);
		wallpaperOffsetChangeListeners.add(wallGroup);

		ShaderProgram cloudShader = new ShaderProgram((ContextWrapper) context, R.raw.clouds_vertex,
				R.raw.clouds_fragment);

		Texture texClouds = new Texture(context,
				R.drawable.clouds,
				ColorTheme.clouds, Texture.Format.RGBA, Texture.TextureFilter.Linear,
				Texture.TextureFilter.Linear, Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

		clouds = new Clouds(cloudShader, "sTexture", texClouds, skyColor1, skyColor2); 	
		clouds.y = 0.1f; clouds.rx = 90; 
		clouds.sy = 50; clouds.sx = 50;
		clouds.reflectionY = 0.1f; clouds.reflectionRx = 5;
		if(ColorTheme.currentTheme != null) clouds.setSkyColorSettings(ColorTheme.currentTheme);
		
		wallGroup.add(clouds);
		displayChangeListeners.add(clouds);

		// Moving-mode drags rotate the clouds.
		editMesh = clouds;

		Texture texLandscape = new Texture(context,
				R.drawable.w_landscape, ColorTheme.w_landscape);
		Plane planeBG = new Plane(spDefault, "sTexture", texLandscape);
		// The sliding group's view size comes from the landscape texture's pixel size.
		wallGroup.setViewSize(texLandscape.getWidth(),
				texLandscape.getHeight(), 0);
		wallGroup.add(planeBG);

		Texture texRefl = new Texture(context,
				R.drawable.w_reflshadow, ColorTheme.w_reflshadow);
		Plane planeRefl = new Plane(spDefault, "sTexture", texRefl);
		planeRefl.flipTextureVerticalCoords = true;
		// This plane appears only in the reflection pass, with its texture flipped vertically.
		planeRefl.drawOnlyToReflection = true;
		planeRefl.x = 0.0868f;
		planeRefl.y = 0.1587f;

		ShaderProgram spTree = new ShaderProgram(
				(ContextWrapper) context,
				R.raw.tree_vertex, R.raw.tree_fragment);
		// Every tree also goes into trees so the speed and sway preferences can reach it.
		Tree tree;

		tree = new Tree(spTree, "sTexture", new Texture(context,
				R.drawable.wr_tree1, ColorTheme.wr_tree1));
		tree.setMaxSway(0.008f);
		tree.setSwayTime(8000);
		tree.x = 0.2f;
		tree.y = -0.02f;
		tree.reflectionY = 0.04f;
		wallGroup.add(tree);
		trees.add(tree);

		tree = new Tree(spTree, "sTexture", new Texture(context,
				R.drawable.wr_tree2, ColorTheme.wr_tree2));
		tree.setMaxSway(0.010f);
		tree.setSwayTime(7860);
		tree.x = 0.3f;
		tree.y = -0.03f;
		tree.reflectionY = 0.08f;
		wallGroup.add(tree);
		trees.add(tree);

		wallGroup.add(planeRefl);

		tree = new Tree(spTree, "sTexture", new Texture(context,
				R.drawable.wr_tree3, ColorTheme.wr_tree3));
		tree.setMaxSway(0.016f);
		tree.setSwayTime(7932);
		tree.x = 0.37f;
		tree.y = -0.07f;
		tree.reflectionY = 0.21f;
		wallGroup.add(tree);
		trees.add(tree);

		// Left side
		tree = new Tree(spTree, "sTexture", new Texture(context,
				R.drawable.wl_tree2b, ColorTheme.wl_tree2));
		tree.x = -0.35f;
		tree.y = -0.14f;
		tree.reflectionY = 0.24f;
		tree.setMaxSway(0.011f);
		tree.setSwayTime(7163);
		wallGroup.add(tree);
		trees.add(tree);

		tree = new Tree(spTree, "sTexture", new Texture(context,
				R.drawable.wl_tree1b, ColorTheme.wl_tree1));
		tree.x = -0.19f;
		tree.y = -0.22f;
		tree.reflectionY = 0.48f;
		tree.setMaxSway(0.016f);
		tree.setSwayTime(7000);
		wallGroup.add(tree);
		trees.add(tree);
	}

	/**
	 * Does nothing without a label. One screen pixel is viewRatio / displayHeight GL units in
	 * landscape and 1 / displayHeight in portrait, because the vertical extent is viewRatio or 1;
	 * the label sits that far plus the title-bar height below the top edge.
	 */
	private void updateLabelPosition() {
		if (debugLabel != null) {
			float pxSize = Display.toGlSize(Display.getTitleBarHeight());

			if (displayWidth > displayHeight) {
				debugLabel.y = viewRatio / 2 - debugLabel.getHeight() / 2 - viewRatio / displayHeight - pxSize;
			} else {
				debugLabel.x = viewRatio / 2 - debugLabel.getWidth();
				debugLabel.y = 0.5f - debugLabel.getHeight() / 2 - 1f / displayHeight - pxSize;
			}
		}
	}

	private enum TouchMode {
		Slide, Moving
	}

	/**
	 * Slide passes drags to the finger listeners; Moving edits editMesh instead.
	 */
	private TouchMode touchMode = TouchMode.Slide;
	private Boolean touched = false;
	/**
	 * NaN means no drag snapshot has been taken yet; untouched restores it.
	 */
	private float lxTouch = Float.NaN, lyTouch, rotTouch;
	private float movingX, movingY;
	private float editMode_lx = 0, editMode_ly = 0, editMode_rot = 0;
	private Mesh editMesh;
	
	/**
	 * Deltas become screen fractions with x negated, so dx of -108 on a 1080-wide display gives
	 * movingX 0.1.
	 */
	public void touchMoving(float dx, float dy) {
		movingX = -dx / displayWidth;
		movingY = dy / displayHeight;

		if (touchMode == TouchMode.Slide) {
			for (FingerListener flis : fingerListeners)
				flis.onScroll(movingX, movingY);
		} else {
			// The first move of a Moving-mode drag snapshots the edit values that onDrawFrame adds
			// the offsets to.
			if (touchModeIsMoving() && Float.isNaN(lxTouch)) {
				lxTouch = editMode_lx;
				lyTouch = editMode_ly;
				rotTouch = editMode_rot;
			}
		}

		touched = true;
		// Forces an immediate label update.
		invalidateFpsText(); // for recalculate (multitouch)
	}

	public void untouched() {
		if (touchMode == TouchMode.Slide) {
			for (FingerListener flis : fingerListeners)
				flis.onUntouch();
		}

		touched = false;
		lxTouch = Float.NaN;
	}

	private boolean touchModeIsMoving() {
		return touchModeOrdinalIsMoving(touchMode.ordinal());
	}

	private boolean touchModeOrdinalIsMoving(int ord) {
		return ord == TouchMode.Moving.ordinal();
	}

	/**
	 * Only exactly two pointers switch modes, cycling Slide to Moving to Slide; other counts are
	 * ignored.
	 */
	public void multiTouch(int pointers) {
		if (pointers == 2) {
			int tm = touchMode.ordinal() + 1;
			if (tm >= TouchMode.values().length)
				tm = 0;
			touchMode = TouchMode.values()[tm];
			invalidateFpsText();
		}
	}

	private void invalidateFpsText() {
		// 1 is a marker that drawLabel treats as refresh now without computing fps.
		lastFrameTime = 1;
	}

	private long lastTextureRegenerateTime = 0;

	/**
	 * Passes the offset to every registered listener, then refreshes the label.
	 */
	@Override
	public void onOffsetChange(WallpaperOffsetChange change) {
		for (WallpaperOffsetChangeListener wpchlis : wallpaperOffsetChangeListeners)
			wpchlis.onOffsetChange(change);
		invalidateFpsText();
	}
}
