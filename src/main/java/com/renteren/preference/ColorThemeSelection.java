/*
 * A list preference for the color theme that keeps its selection in its own theme field, which
 * reaches the stored value only when save is called. The dialog checks the entry that matches
 * theme. Tapping an entry acts as a positive click and closes the dialog, so onDialogClosed copies
 * the tapped entry value into theme. Each change of theme updates the summary from a string
 * resource named after the theme and enables the sibling customColor preference only for the
 * Custom theme.
 */
package com.renteren.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renteren.lakeBridge.R;

public class ColorThemeSelection extends ListPreference {

	private String theme = "Natural";
	private int mClickedDialogEntryIndex;
	
	public ColorThemeSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ColorThemeSelection(Context context) {
		super(context);
		
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		if (getEntries() == null || getEntryValues() == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }
        
        // Returns -1 when theme matches no entry value, and then no item starts checked.
        mClickedDialogEntryIndex = findIndexOfValue(theme);
		
        builder.setSingleChoiceItems(getEntries(), mClickedDialogEntryIndex, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mClickedDialogEntryIndex = which;
                
                /*
                 * Clicking on an item simulates the positive button
                 * click, and dismisses the dialog.
                 */
                ColorThemeSelection.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

		// The typical interaction for list-based dialogs is to have
        // click-on-an-item dismiss the dialog instead of the user having to
        // press 'Ok'.
        builder.setPositiveButton(null, null);
		
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		updateCustomEnabled();
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		View rtn = super.onCreateView(parent);
		updateCustomEnabled();
		return rtn;
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		// Starts theme from the stored value, so the first dialog checks the persisted entry.
		theme = getValue();
		updateSummary();
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// Apply the clicked entry only on a positive result.
		if (positiveResult && mClickedDialogEntryIndex >= 0 && getEntryValues() != null) {
			// Only theme changes here; the stored value is written by save.
			theme = getEntryValues()[mClickedDialogEntryIndex].toString();
			updateCustomEnabled();
			updateSummary();
		}
	}

	private void updateCustomEnabled() {
		// Null when no preference with that key is in the same hierarchy, and then nothing is
		// toggled.
		Preference p = getPreferenceManager().findPreference("customColor");
    	if (p != null)
    		p.setEnabled(theme.equalsIgnoreCase("Custom"));
	}
	
	private void updateSummary() {
		updateSummary(theme);
	}
	
	public void disableCustomTheme() {
		Preference p = getPreferenceManager().findPreference("customColor");
    	if (p != null)
    		p.setEnabled(false);
	}
	
	public void updateSummary(String theme) {
		this.theme = theme;
		// For theme Natural this builds colorTheme_Natural, so every theme name needs a string
		// resource with exactly that name.
		String rname = String.format("com.renteren.lakeBridge:string/colorTheme_%s", theme);
		Resources res = getContext().getResources();
		int rid = res.getIdentifier(rname, null, null);
		setSummary(String.format("%s %s", res.getText(R.string.colorThemeSelected), res.getText(rid)));
	}
	
	public String getThemeName() {
		return theme;
	}
	
	public void save() {
		setValue(theme);
	}
}
