/*
 * Static global slot for one ColorTheme, null until some code assigns it.
 */
package com.renteren.common;

public class CurrentCustomColorTheme {
	public static ColorTheme value = null;
}
