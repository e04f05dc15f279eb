/*
 * Contract for stopping long work early; ColorTheme.save checks the flag that cancel sets after
 * each bitmap.
 */
package com.renteren.common;

public interface Cancellable {
	void cancel();
}
