/*
 * Touch callbacks: scroll distances while a finger moves, then release.
 */
package com.renteren.wallpaper;

/**
 * Udalosti dotyku
 *
 */
public interface FingerListener {
	void onScroll(float distanceX, float distanceY);
	void onUntouch();
}
