/*
 * Callback that receives each wallpaper offset change as one object.
 */
package com.renteren.wallpaper;

public interface WallpaperOffsetChangeListener {
	void onOffsetChange(WallpaperOffsetChange change);
}
