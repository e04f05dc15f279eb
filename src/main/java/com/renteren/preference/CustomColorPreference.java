/*
 * An activity for editing a custom color theme, where four seek bars and a colorize check box
 * write straight into one ColorTheme and a background thread redraws a preview bitmap with those
 * settings. UI handlers only change fields and raise doUpdate. The worker polls that flag every
 * 100 ms, renders through ColorUtil off the UI thread and posts the result to the image view.
 * onResume loads the theme from shared preferences or resets it, then starts the worker; onPause
 * stops the worker and, if the user changed anything, publishes the theme through
 * CurrentCustomColorTheme.
 */
package com.renteren.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renteren.common.ColorTheme;
import com.renteren.common.ColorUtil;
import com.renteren.common.CurrentCustomColorTheme;
import com.renteren.lakeBridge.LakeBridgeRenderer;
import com.renteren.lakeBridge.R;

import java.io.IOException;
import java.io.InputStream;

public class CustomColorPreference extends Activity implements SeekBar.OnSeekBarChangeListener, Runnable, View.OnClickListener {
    
	static final int PROGRESS_SAVE_DIALOG = 0;
	/**
	 * Edited in place by the UI handlers and read at the same time by the preview thread.
	 */
	private ColorTheme mColorSettings = new ColorTheme(); 
				
	private ImageView img;
	private Bitmap origBmp;
	private Button butReset;
	private CheckBox chbColorize;
	private TextView hueLabel;
	private SeekBar seekHue;
	private SeekBar seekSat;
	private SeekBar seekBright;
	private SeekBar seekContrast;
	private Thread updateThread;
	private SharedPreferences prefs;
	
	/**
	 * doUpdate asks the preview thread to render, exitUpdates ends its loop, and changed records
	 * user edits since the last resume.
	 */
	private boolean doUpdate = false;
	private boolean exitUpdates = false;
	private boolean changed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences(LakeBridgeRenderer.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		//check orientation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		
        // A portrait-shaped display gets the tall layout, and any other display gets the wide one.
        if (width < height) {
        	setContentView(R.layout.customcolorsettings);
        }
        else {
        	setContentView(R.layout.customcolorsettingswide);
        }
		
        initControls();
	
	}
	
    protected void onPause() {
    	super.onPause();
    	// Stops the preview loop. The interrupt ends this thread's loop even if a thread started
    	// by a later resume clears exitUpdates.
    	exitUpdates = true;
    	updateThread.interrupt();
    	updateThread = null;
		// Untouched settings are not published, so the value cleared in onResume stays null.
		if (changed) {
        	mColorSettings.setThemeName("custom");
    		CurrentCustomColorTheme.value = mColorSettings; 			
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The saved theme is stored as one serialized string under this key.
		String value = prefs.getString("customColorSettings", null);
		if (value != null) {
			mColorSettings.deserialize(value);
		}
		else {
			mColorSettings.reset();
		}
		
    	CurrentCustomColorTheme.value = null;
    	
		updateUI(mColorSettings);	
		// Cleared after updateUI, whose programmatic progress changes do not count as user edits.
		changed = false;
        doUpdate = true;
        // A fresh thread is made on each resume, since onPause drops the old one.
        updateThread = new Thread(this, "CustColPref");
        updateThread.start();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.settingsmenu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.butReset:
	    	mColorSettings.reset();
			updateUI(mColorSettings);
			changed = true;
			doUpdate = true;
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags count; the setProgress calls in updateUI arrive with fromUser false.
		if (fromUser) {
			if (seekBar == seekSat) {
				mColorSettings.saturation = progress/100.0f;
				changed = true;
				doUpdate = true;
			}
			else if (seekBar == seekBright) {
				mColorSettings.brightness = progress/100.0f;
				changed = true;
				doUpdate = true;
			}
			else if (seekBar == seekHue) {
				mColorSettings.hue = progress/100.0f;
				changed = true;
				doUpdate = true;
			}
			else if (seekBar == seekContrast) {
				// Contrast maps progress 0..200 to -1..1, so 150 gives 0.5 and the middle value
				// 100 gives 0; the other bars map to 0..2.
				mColorSettings.contrast = progress/100.0f - 1.0f;
				changed = true;
				doUpdate = true;
			}
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	protected void initControls() {
		img = (ImageView)findViewById(R.id.img);
		loadOrigBmp();
		img.setImageBitmap(origBmp);
		
		chbColorize= (CheckBox)findViewById(R.id.chbColorize);
		chbColorize.setOnClickListener(this);
		
		hueLabel = (TextView)findViewById(R.id.hueLabel);
		
		seekHue = (SeekBar)findViewById(R.id.seekHue);
		seekHue.setOnSeekBarChangeListener(this);
		// All four bars span 0..200 and start in the middle at 100.
		seekHue.setMax(200);
		seekHue.setProgress(100);
		
		seekSat = (SeekBar)findViewById(R.id.seekSaturation);
		seekSat.setOnSeekBarChangeListener(this);
		seekSat.setMax(200);
		seekSat.setProgress(100);
		
		seekBright = (SeekBar)findViewById(R.id.seekBrightnes);
		seekBright.setOnSeekBarChangeListener(this);
		seekBright.setMax(200);
		seekBright.setProgress(100);
		
		seekContrast = (SeekBar)findViewById(R.id.seekContrast);
		seekContrast.setOnSeekBarChangeListener(this);
		seekContrast.setMax(200);
		seekContrast.setProgress(100);
		
	}
	
	private void updateColorizeUI(ColorTheme colSettings) {
		hueLabel.setText(colSettings.colorize?getResources().getText(R.string.colorize):getResources().getText(R.string.hue));
	}
	
	public void onClick(View v) {
		if (v == butReset) {
			mColorSettings.reset();
			updateUI(mColorSettings);
    		doUpdate = true;
		}
		
		// Acting only on a real change keeps changed false when the box state already matches the
		// settings.
		if (v == chbColorize && mColorSettings.colorize != chbColorize.isChecked()) {
			mColorSettings.colorize = chbColorize.isChecked();
			changed = true;
			doUpdate = true;
			
			updateColorizeUI(mColorSettings);
		}
	}

	private void updateUI(ColorTheme colorSettings) {
		updateColorizeUI(colorSettings);
		chbColorize.setChecked(colorSettings.colorize);
		seekHue.setProgress(Math.round(colorSettings.hue*100.0f));
		seekSat.setProgress(Math.round(colorSettings.saturation*100.0f));
		seekBright.setProgress(Math.round(colorSettings.brightness*100.0f));
		// Inverse of the mapping in onProgressChanged: contrast 0.5 becomes (0.5+1)*100 = 150.
		seekContrast.setProgress(Math.round((colorSettings.contrast+1.0f)*100.0f));
	}
	
	private void loadOrigBmp() {
		//load the preview bitmap from resources
		InputStream is = getResources().openRawResource(R.drawable.bigicon);
		try {
			origBmp = BitmapFactory.decodeStream(is);
		}
		finally {
			try {
				// Close errors are ignored, since the bitmap is already decoded.
				is.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	public void run() {
		// Resetting the flags at start makes the first pass render the loaded settings at once.
		exitUpdates = false;
		doUpdate = true;
		
		while (!exitUpdates) {
				if (doUpdate) {
					if (img != null && origBmp != null) {
						// Cleared before rendering, so a change made meanwhile is rendered next.
						doUpdate = false;
						//apply settings to image
						final Bitmap uBmp = ColorUtil.applyColorSettings(origBmp, mColorSettings);
						// The new bitmap is set on the UI thread, since only that thread may touch
						// the view.
						img.post(new Runnable() {
		    				 public void run() {
		    					 img.setImageBitmap(uBmp);
		    				 }
		    			 });
					}
				}
				else {
					try {
						// Idle polling; the interrupt from onPause breaks out of the loop.
						Thread.sleep(100);
					} catch (InterruptedException e) { 
						break;
						}
				}
    	}
    	
    }
	

	/**
	 * Returns the edited instance itself, so callers see later edits.
	 */
	public ColorTheme getValue() {
		return mColorSettings;
	}
}
