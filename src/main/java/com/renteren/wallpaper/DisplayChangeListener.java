package com.renteren.wallpaper;

/**
 * Gives the device size in pixels and the matching viewport size in GL units.
 */
public interface DisplayChangeListener {
	
	/**
	 * @param pixelWidth - pixelova sirka na device
	 * @param pixelHeight - pixelova vyska na device
	 * @param viewWidth - sirka viewportu v gl jednotkach
	 * @param viewHeight - vyska viewportu v gl jednotkach
	 * @param viewRatio - pomer stran viewportu
	 */
	void onDisplayChanged(
			int pixelWidth,
			int pixelHeight,
			float viewWidth, 
			float viewHeight,
			float viewRatio
	);
}
