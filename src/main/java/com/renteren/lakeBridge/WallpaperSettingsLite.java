/*
 * A reduced settings screen built from the settingslite resource, in which only the follow-us and
 * contact-us entries get click handling, through ContactUsHelper. Unlike WallpaperSettings, it
 * sets no shared preferences name, so its preferences live in the preference manager's default
 * file.
 */
package com.renteren.lakeBridge;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.renteren.preference.ContactUsHelper;

public class WallpaperSettingsLite extends PreferenceActivity implements Preference.OnPreferenceClickListener
{	
	private Preference followUsPref;
	private Preference contactUsPref;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.settingslite);
        
        followUsPref = findPreference("followUs");
    	followUsPref.setOnPreferenceClickListener(this);
    	
    	contactUsPref = findPreference("contactUs");
    	contactUsPref.setOnPreferenceClickListener(this);
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }

	/**
	 * Returns true only for the two entries it handles; any other preference keeps its default
	 * click behaviour.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) 
	{	
		if (preference==followUsPref)
		{
			ContactUsHelper.followUsOnTwitter(WallpaperSettingsLite.this);
		}
		else if (preference==contactUsPref)
		{
			ContactUsHelper.sendSupportMail(WallpaperSettingsLite.this);
		}
		else
			return false;

		return true;
	}
}
