/*
 * A preference screen that, when the user presses back, checks whether the chosen color theme has
 * to be generated before the activity may close. onResume records the starting theme name and
 * custom theme. generatingTheme compares them with the current selection and either lets the back
 * press proceed or shows a progress dialog. Preparing that dialog starts a SaveThread that runs
 * ColorTheme.save with this activity's handler. At 100 percent the handler dismisses the dialog
 * and calls exitActivity, which saves the selection, stores the colors and finishes. Cancelling
 * the dialog cancels the theme work.
 */
package com.renteren.lakeBridge;

import java.io.File;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.renteren.common.Cancellable;
import com.renteren.common.ColorTheme;
import com.renteren.common.CurrentCustomColorTheme;
import com.renteren.preference.ColorThemeSelection;
import com.renteren.preference.ContactUsHelper;

public class WallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, 
		DialogInterface.OnCancelListener, Preference.OnPreferenceClickListener
{
	private Preference followUsPref;
	private Preference contactUsPref;
	
	/**
	 * Created in onCreateDialog and updated by the handler; it is null until the save dialog has
	 * first been shown.
	 */
	private ProgressDialog progressDialog;
	static final int PROGRESS_SAVE_DIALOG = 0;
	
	private SaveThread saveThread;
	/**
	 * This handler is passed to ColorTheme.save. Each message carries the progress percentage in
	 * arg1, and any value of 100 or more closes the dialog and leaves the activity.
	 */
	final Handler handler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
        	int total = msg.arg1;
        	progressDialog.setProgress(total);
        	
        	if (total>=100)
        	{        		
        		dismissDialog(PROGRESS_SAVE_DIALOG);
        		exitActivity();
        	}
        }
	};
	
	/**
	 * initialCustomTheme and initialTheme are captured in onResume. finalTheme is set by
	 * generatingTheme and then used by the save thread, exitActivity and saveCustomColorSettings.
	 */
	private ColorTheme initialCustomTheme;
	private ColorTheme finalTheme;
	private String initialTheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	  	super.onCreate(savedInstanceState);
	  	
	  	getPreferenceManager().setSharedPreferencesName(LakeBridgeRenderer.SHARED_PREFS_NAME);
	  	addPreferencesFromResource(R.xml.settings);
	  	
	  	getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	  		  
    	followUsPref = findPreference("followUs");
    	followUsPref.setOnPreferenceClickListener(this);
    	
    	contactUsPref = findPreference("contactUs");
    	contactUsPref.setOnPreferenceClickListener(this);
  	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	  	super.onDestroy();
	}
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        // Falls back to "Natural" when no theme is stored. A null string is handed to the
        // ColorTheme constructor when no custom colors have been saved.
        initialTheme = prefs.getString("colorTheme", "Natural");
        initialCustomTheme =  new ColorTheme(prefs.getString("customColorSettings", null));
	}
    
    @Override
    public void onBackPressed() 
    {
    	// When generation starts, the back press is swallowed and the handler finishes the
    	// activity at 100 percent.
    	if (!generatingTheme())
    		super.onBackPressed();
    	//otherwise will exit when generating is done
    }
	
	@Override
	public boolean onPreferenceClick(Preference preference) 
	{	
		if (preference==followUsPref)
		{
			ContactUsHelper.followUsOnTwitter(WallpaperSettings.this);
		}
		else if (preference==contactUsPref)
		{
			ContactUsHelper.sendSupportMail(WallpaperSettings.this);
		}
		else
			return false;

		return true;
	}

	/**
	 * Runs the theme save off the UI thread. If save throws, the dialog is dismissed, the error is
	 * logged and the activity exits as it would on success.
	 */
	private class SaveThread extends Thread implements Cancellable
	{
		Handler mHandler;
        ColorTheme colorTheme;
        
        SaveThread(Handler h, ColorTheme colorTheme)
        {
        	mHandler = h;
        	this.colorTheme = colorTheme;
        }
        
        @Override
        public void run()
        {
        	try
        	{
        		colorTheme.save(mHandler, WallpaperSettings.this);
        	}
        	catch(Exception ex)
        	{
        		dismissDialog(PROGRESS_SAVE_DIALOG);
				Log.e("com.renteren.lakeBridge", String.format("[ColorTheme.save] %s\n%s", ex.getMessage(), Log.getStackTraceString(ex)) );
				exitActivity();
        	}
        }
        
        @Override
        public void cancel()
        {
        	colorTheme.cancel();
        }
	}
	
	/**
	 * Returns true when work was started. Example: the user opens the screen on "Natural" and
	 * picks "Sepia" with no theme file on disk. The names differ, Sepia is neither Custom nor
	 * Natural, and the file check fails, so the dialog is shown and true is returned.
	 */
	private boolean generatingTheme()
	{
        ColorThemeSelection colSel = (ColorThemeSelection)getPreferenceManager().findPreference("colorTheme");
        
        String finalThemeName = colSel.getThemeName();  
        
        // With the theme name unchanged, only edited custom colors need saving. In this branch the
        // selection itself is not re-saved.
        if (finalThemeName.equalsIgnoreCase(initialTheme))
        {        		        	
        	if (finalThemeName.equalsIgnoreCase("Custom"))
        	{     			
        		if (CurrentCustomColorTheme.value != null)
        		{
        			finalTheme = CurrentCustomColorTheme.value;
        			
        			if (!ColorTheme.areEqual(initialCustomTheme, finalTheme))
        			{
        				showDialog(PROGRESS_SAVE_DIALOG);
        				return true;
        			}
        		}
        	}
        	
        	return false;
        }        
        
        // Switching to Custom with colors equal to the initial ones, or with none set, needs no
        // generation, so only the selection is stored.
        if (finalThemeName.equalsIgnoreCase("Custom"))
        {
        	finalTheme = CurrentCustomColorTheme.value;
        	
        	if (finalTheme != null && !ColorTheme.areEqual(initialCustomTheme, finalTheme))
        	{
	        	showDialog(PROGRESS_SAVE_DIALOG);
	        	return true;
        	}
        	
        	//keep selection
        	colSel.save();
        	return false;
        }
        
        if (finalThemeName.equalsIgnoreCase("Natural"))
        {
        	//keep selection
        	colSel.save();
        	return false;        	
        }
        
        // Any other name is treated as a predefined theme. An existing theme file means it was
        // already generated and can be reused.
        finalTheme = ColorTheme.createPredefined(finalThemeName);        
        File themeFile = finalTheme.getThemeFile(getApplicationContext());
        if (themeFile.exists())
        {
        	//keep selection
        	colSel.save();
        	return false;
        }
        
        // showDialog leads to onPrepareDialog, which starts the save thread.
        showDialog(PROGRESS_SAVE_DIALOG);
        return true;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) 
	{	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.settingsmenu, menu);
	    return true; 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
		    case R.id.butReset:
		    	restoreDefaults();
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * ListPreference.setValue persists each value. The color-theme preference also gets its
	 * summary reset and its custom option disabled.
	 */
	private void restoreDefaults()
	{		
	    ((ListPreference)findPreference("cloudSpeed")).setValue("0.9");
	    ((ListPreference)findPreference("windDirection")).setValue("ToMe");
	    ((ListPreference)findPreference("treesSpeed")).setValue("1.0");
	    ((ListPreference)findPreference("treesSway")).setValue("1.0");	    
	    ((ListPreference)findPreference("colorTheme")).setValue("Natural");
	    
        ColorThemeSelection colSel = (ColorThemeSelection)getPreferenceManager().findPreference("colorTheme");
        if (colSel!=null)
        {
        	colSel.updateSummary("Natural");
        	colSel.disableCustomTheme();
        }
	}
	
	@Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        switch(id) 
        {
            // Managed dialogs are created once per id and then reused, so this runs only the first
            // time; onPrepareDialog runs on every showing.
            case PROGRESS_SAVE_DIALOG:
                progressDialog = new ProgressDialog(this);                
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getResources().getText(R.string.savingTheme));   
                progressDialog.setOnCancelListener(this);
                dialog = progressDialog;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        switch(id) 
        {
	        case PROGRESS_SAVE_DIALOG:
	        	progressDialog.setProgress(0);
	        	// Starts a fresh thread for each showing, because a Thread can be started only
	        	// once.
	        	saveThread = new SaveThread(handler, finalTheme);
	            saveThread.start();
	            break;
        }       
	}
    
    /**
     * Whenever ColorTheme.areEqual reports that finalTheme differs from the initial custom theme,
     * it is written to customColorSettings. That includes a generated predefined theme.
     */
    protected void exitActivity()
    {  
        ColorThemeSelection colSel = (ColorThemeSelection)getPreferenceManager().findPreference("colorTheme");
    	colSel.save();
    	
    	if (!ColorTheme.areEqual(initialCustomTheme, finalTheme))
    		saveCustomColorSettings();
    	finish();
    }

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Only the save progress dialog is tied to the thread, so other dialogs cancel nothing.
		if (dialog == progressDialog)
			saveThread.cancel();
	}
	
	private void saveCustomColorSettings()
	{
		SharedPreferences prefs = getSharedPreferences(LakeBridgeRenderer.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();	
		
		String cs = finalTheme.serialize();			
		editor.putString("customColorSettings", cs);
		// commit writes synchronously, so the value is stored before finish runs.
		editor.commit();
	}
}
