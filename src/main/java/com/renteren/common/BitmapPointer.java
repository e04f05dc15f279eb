/*
 * Holds one theme bitmap's resource id plus its byte offset and length inside a theme file.
 */
package com.renteren.common;

public class BitmapPointer {
	public int resId;
	public long filePointer;
	public int fileSize;
	
	public BitmapPointer(int resId) {
		this.resId = resId;
	}	
}
