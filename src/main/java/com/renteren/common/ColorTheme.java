/*
 * Holds hue, saturation, brightness, contrast and colorize settings, converts them to JSON and
 * back, and writes them into a binary theme file together with every listed drawable recolored
 * through ColorUtil. The file has a 41-byte header, then a 96-byte index of eight (long offset,
 * int size) entries, then PNG data from byte 137. save records offsets in the shared static
 * bitmapPointers, writes the index last and renames a temp file into place; cancel can stop it
 * between bitmaps. load reads only the header and records the file path, which getBitmap needs
 * before it can seek through the index.
 */
package com.renteren.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.renteren.lakeBridge.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTheme implements Cancellable {
	
	/**
	 * Defaults from reset are 1, 1, 1 and 0; ColorUtil maps hue to a rotation of (hue - 1) * 180
	 * degrees, or to an HSV hue of hue * 180 when colorize is set.
	 */
	public float hue, saturation, brightness, contrast;
	public boolean colorize;
	
	/**
	 * Indexes into bitmapPointers and into the file index, in the same order; getBitmap rejects
	 * any id above clouds.
	 */
	public final static int w_landscape = 0;
	public final static int w_reflshadow = 1;
	public final static int wl_tree1 = 2;
	public final static int wl_tree2 = 3;
	public final static int wr_tree1 = 4;
	public final static int wr_tree2 = 5;
	public final static int wr_tree3 = 6;
	public final static int clouds = 7;
	
	private final int themeFileVersion = 1;
	/**
	 * Ten chars, so writeChars writes 20 bytes and load reads back exactly ten chars.
	 */
	private final String PROTOCOL_NAME = "hxLwpTheme";
	
	private boolean cancelled;
	
	/**
	 * Derived from the header layout: 20 bytes of name, 4 of version, 16 of floats and 1 boolean
	 * give 41; eight 12-byte index entries then end at 41 + 96 = 137. save throws if the file
	 * pointer differs at either point.
	 */
	private long bitmapsStartPointer = 137;
	private long bitmapsIndexPointer = 41;
	
	/**
	 * Static, so every instance shares these entries; save overwrites each entry's filePointer and
	 * fileSize with the offsets of the file it is writing.
	 */
	public final static BitmapPointer[] bitmapPointers = new BitmapPointer[]{
		new BitmapPointer(R.drawable.w_landscape),
		new BitmapPointer(R.drawable.w_reflshadow),
		new BitmapPointer(R.drawable.wl_tree1b),
		new BitmapPointer(R.drawable.wl_tree2b),
		new BitmapPointer(R.drawable.wr_tree1),
		new BitmapPointer(R.drawable.wr_tree2),
		new BitmapPointer(R.drawable.wr_tree3),
		new BitmapPointer(R.drawable.clouds)
	};
	
	public static ColorTheme currentTheme = null;
	
	/**
	 * The file name is themeName plus ".theme" in the app files directory; themeFilePath stays
	 * null until save succeeds or load finds the file.
	 */
	private String themeName = "natural";
	private String themeFilePath = null;
	
	public ColorTheme() {
		reset();
	}
	
	/**
	 * Null or empty input gives the defaults; otherwise deserialize falls back to them on bad
	 * JSON.
	 */
	public ColorTheme(String serializedValue) {
		if(serializedValue == null || serializedValue.length() <= 0) {
			reset();
		}else {
			deserialize(serializedValue);
		}
	}
	
	/**
	 * Mixes the raw float bits and the colorize flag with factor 13; the name is not included, so
	 * themes differing only in name hash the same.
	 */
	@Override
	public int hashCode() {
    	int result = 7;
    	result = 13*result + Float.floatToIntBits(hue);
    	result = 13*result + Float.floatToIntBits(saturation);
    	result = 13*result + Float.floatToIntBits(brightness);
    	result = 13*result + Float.floatToIntBits(contrast);
    	result *= 13;
    	result += (colorize?1:0);
					    	
    	return result;
    }
    
    /**
     * Same-class objects count as equal when their hash codes match; name and file path play no
     * part.
     */
    @Override
    public boolean equals(Object obj) {
    	if(this==obj) return true;
    	if(obj==null || obj.getClass()!=getClass()) return false;
    	return this.hashCode()==obj.hashCode();
    }
    
	/**
	 * These values make ColorUtil build an identity matrix: rotation (1 - 1) * 180 = 0, saturation
	 * 1, scale 1 and contrast offset (-0.5 * 1 + 0.5) * 255 = 0.
	 */
	public void reset() {
		hue = 1;
		saturation = 1;
		brightness = 1;
		contrast = 0;
		colorize = false;
	}
	
	/**
	 * Unknown names return the defaults under the name natural; name must not be null since it is
	 * dereferenced. Matching ignores case, while stored names are lower case like the files the
	 * load helpers read.
	 */
	public static ColorTheme createPredefined(String name)  {
		ColorTheme cs = new ColorTheme();
		
		if(name.equalsIgnoreCase("Sepia")) {
			cs.setThemeName("sepia");
			cs.hue = 0.21f;
			cs.saturation = 0.70f;
			cs.brightness = 1.04f;
			cs.contrast = 0.15f;
			cs.colorize = true;
		}else if(name.equalsIgnoreCase("Grayscale")) {
			cs.setThemeName("grayscale");
			cs.saturation = 0;
		}
		
		return cs;
	}
	
	public void setThemeName(String value) {
		themeName = value;
	}
	
	/**
	 * load sets themeName before it can fail, so on error the returned theme is still named sepia,
	 * with reset values or any header fields read before the failure; the error is only logged.
	 */
	public static ColorTheme loadSEPIA(Context context) {
		ColorTheme cs = new ColorTheme();
		try {
			cs.load(context, "sepia");
		}catch(Exception e) {
			Log.e(TAG, "Cannot load sepia.Error: " + e.getMessage());
		}		
		return cs;
	}
	
	public static ColorTheme loadGRAYSCALE(Context context) {
		ColorTheme cs = new ColorTheme();
		try {
			cs.load(context, "grayscale");
		}catch(Exception e) {
			Log.e(TAG, "Cannot load grayscale: " + e.getMessage());
		}
		
		return cs;
	}
	
	/**
	 * Returns JSON indented three spaces per level, or null if building it fails; the theme name
	 * is not written.
	 */
	public String serialize() {
		JSONObject jobj = new JSONObject();
		String s = null;
		try {
			jobj.put("hue", hue);
			jobj.put("saturation", saturation);
			jobj.put("brightness", brightness);
			jobj.put("contrast", contrast);
			jobj.put("colorize", colorize);
			s = jobj.toString(3);
		}catch(Exception e) {}
		
		return s;
	}
	
	/**
	 * A missing key or malformed text throws JSONException, and reset then overwrites every field,
	 * so a half-read object never leaves mixed values.
	 */
	public void deserialize(String value) {
		try {
			JSONObject jobj = new JSONObject(value);
			this.hue = (float)jobj.getDouble("hue");
			this.saturation = (float)jobj.getDouble("saturation");
			this.brightness = (float)jobj.getDouble("brightness");
			this.contrast = (float)jobj.getDouble("contrast");
			this.colorize  = jobj.getBoolean("colorize");
		}catch(JSONException e) {
			this.reset();
		}
	}
	
	/**
	 * Two nulls are equal and one null is not; otherwise hash codes decide, as in equals.
	 */
	public static boolean areEqual(ColorTheme one, ColorTheme second) {
		if((one == null && second != null) || (one!=null && second==null))
			return false;
		else if(one == null && second == null)
			return true;
		
		return (one.hashCode() == second.hashCode());
	}
	
	/**
	 * Blocks the calling thread for every decode, recolor and PNG encode. Progress goes to
	 * progressHandler as arg1 percent: 20 at start, 20 + 70 * (i + 1) / 8 after bitmap i, so 29
	 * after the first and 90 after the last, and 100 only after a finished save; progressHandler
	 * must not be null.
	 */
	public void save(Handler progressHandler, Context context) throws Exception {
		// Cleared here so a cancel from an earlier run does not stop this one.
		cancelled = false;
		
		File themeFile = getThemeFile(context);
		File filesDir = new File(themeFile.getParentFile().getAbsolutePath());
		// Hex name from the uptime clock, placed beside the theme file so the final rename stays
		// in one directory.
		String tempFileName = String.format("%x.tmp", SystemClock.elapsedRealtime());		
		File tempFile = new File(filesDir, tempFileName);
		
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile(tempFile, "rw");
			
			//Write file header
			raf.writeChars(PROTOCOL_NAME);
			raf.writeInt(themeFileVersion);
			raf.writeFloat(hue);
			raf.writeFloat(saturation);
			raf.writeFloat(brightness);
			raf.writeFloat(contrast);
			raf.writeBoolean(colorize);
			
			if(raf.getFilePointer() != bitmapsIndexPointer) throw new Exception("[ColorTheme.save] Invalid bmpsIndex pointer.");
			
			//Write empty bitmap index
			raf.write(new byte[12 * bitmapPointers.length]);
			
			// The zero-filled index reserves 12 bytes per bitmap, since offsets are only known
			// once each PNG is written.
			if(raf.getFilePointer() != bitmapsStartPointer) throw new Exception("[ColorTheme.save] Invalid bmpsStart pointer.");
			
			//Write bitmaps
			float total = 20;
			updateProgress(progressHandler, total);
			
			for(int i=0; i<bitmapPointers.length; i++) {
				BitmapPointer pointer = bitmapPointers[i];
				
				Bitmap bitmap;
				// Each drawable is decoded, recolored into a new bitmap, and both are recycled
				// once the PNG bytes are taken, so only one pair is held at a time.
				InputStream is = context.getResources().openRawResource(pointer.resId);
				try {
					bitmap = BitmapFactory.decodeStream(is);
				}finally {
					try{is.close();}catch(IOException e){}
				}
				
				Bitmap resultBmp = ColorUtil.applyColorSettings(bitmap, this);
				bitmap.recycle();
				
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(); 
				resultBmp.compress(Bitmap.CompressFormat.PNG, 0, bstream);
				byte[] buff = bstream.toByteArray();
				bstream.close();
				
				resultBmp.recycle();
				
				// Record where this PNG starts before writing it, so the index can point to it.
				pointer.filePointer = raf.getFilePointer();
				pointer.fileSize = buff.length;
				
				raf.write(buff);
				
				final float progressDelta = (70f/bitmapPointers.length) * (i+1);
				updateProgress(progressHandler, total + progressDelta);
				
				// Cancel is only seen between bitmaps; the current one is already written.
				if(cancelled) break;
			}
			
			// A cancelled save deletes the temp file and returns without sending 100, leaving any
			// earlier theme file untouched.
			if(cancelled) {
				try{raf.close();} catch(IOException ex){}
				tempFile.delete();
				return;
			}
			
			//Write index
			raf.seek(bitmapsIndexPointer);
			// Rewinds to byte 41 and overwrites the placeholder with one (offset, size) pair per
			// bitmap in id order; the check below proves exactly 96 bytes were written.
			for(int i=0; i<bitmapPointers.length; i++) {
				BitmapPointer pointer = bitmapPointers[i];
				
				raf.writeLong(pointer.filePointer);
				raf.writeInt(pointer.fileSize);
			}
			
			if(raf.getFilePointer() != bitmapsStartPointer) throw new Exception("[ColorTheme.save] Invalid bmpsStart pointer 2.");
			
			raf.close();
			
			// The old file is replaced only after the new one is complete; themeFilePath then lets
			// getBitmap read it.
			if(!cancelled) {
				if(themeFile.exists()) themeFile.delete();
				tempFile.renameTo(themeFile);
				
				themeFilePath = themeFile.getAbsolutePath();
			}
			
		}catch(Throwable e) {
			// Any failure, also a temp file that cannot be opened, closes and deletes the temp
			// file, then reaches the caller without 100.
			if(raf != null) {
				try{raf.close();} catch(IOException ex){}
			}
			
			tempFile.delete();
			throw e;
		}
		
		updateProgress(progressHandler, 100);
	}
	
	public File getThemeFile(Context context) {
		return new File(context.getFilesDir(), String.format("%s.theme", themeName));
	}
	
	/**
	 * Sets the name and resets values first, then reads only the header; bitmaps are read later by
	 * getBitmap. themeFilePath is set before the header is checked, so it is kept even when the
	 * header is rejected.
	 */
	public void load(Context context, String name) throws Exception {
		this.themeName = name;
		this.reset();
		
		File themeFile = getThemeFile(context);
		if(!themeFile.exists()) throw new Exception(String.format("Theme file doesn't exist: %s", themeFile.getAbsolutePath()));
		
		this.themeFilePath = themeFile.getAbsolutePath();
		
		RandomAccessFile raf = new RandomAccessFile(themeFile, "r");
		
		try {
			//Header
			String headerName = "";
			for(int i=0; i<10; i++) {
				headerName += raf.readChar();
			}
			
			if(!headerName.equals(PROTOCOL_NAME)) throw new Exception("[ColorTheme.load.1] Invalid theme file format.");
			int v = raf.readInt();
			if(v != themeFileVersion) throw new Exception("[ColorTheme.load.1] Invalid theme file version.");
			
			this.hue = raf.readFloat();
			this.saturation = raf.readFloat();
			this.brightness = raf.readFloat();
			this.contrast = raf.readFloat();
			this.colorize = raf.readBoolean();
		} finally {
			raf.close();
		}
	}
	
	/**
	 * Rounds to the nearest whole percent; 28.75 becomes 29.
	 */
	private void updateProgress(Handler pHandler, float value) {
		Message msg = pHandler.obtainMessage();		
		msg.arg1 = Math.round(value);
		pHandler.sendMessage(msg);
	}

	private static final String TAG = "com.renteren.wallpaper";
	
	/**
	 * Only sets the flag; save polls it after each bitmap.
	 */
	@Override
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * Needs themeFilePath from save or load. Id 7 (clouds) reads its entry at 41 + 7 * 12 = 125,
	 * then seeks to the stored offset and decodes that many bytes; the file is opened and closed
	 * on every call.
	 */
	public Bitmap getBitmap(int bmpId) throws Exception {		
		if(bmpId > clouds) throw new Exception("Invalid bmp id.");
		if(this.themeFilePath == null) throw new Exception("Uninitialized theme file.");
		
		File themeFile = new File(themeFilePath);
		if(!themeFile.exists()) throw new Exception(String.format("Theme file doesn't exist: %s", themeFile.getAbsolutePath()));
		
		RandomAccessFile raf = new RandomAccessFile(themeFile, "r");
		
		try {
			raf.seek(bitmapsIndexPointer + (bmpId*12));
			
			long bmpPointer = raf.readLong();
			int bmpSize = raf.readInt();
			
			raf.seek(bmpPointer);
			byte[] buff = new byte[bmpSize];
			raf.read(buff, 0, bmpSize);
			
			return BitmapFactory.decodeByteArray(buff, 0, bmpSize);
		} finally {
			raf.close();
		}
	}
	
	/**
	 * Checks another name's file without changing this theme's name or path.
	 */
	public boolean existsThemeFile(Context context, String name) {
		File f = new File(context.getFilesDir(), String.format("%s.theme", name));
		return f.exists();
	}

}
