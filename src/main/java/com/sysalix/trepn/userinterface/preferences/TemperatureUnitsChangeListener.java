/*
 * Saves the chosen temperature units as a string in default shared preferences and shows them as
 * the list preference's summary when they match one of the two known unit strings. Any String is
 * saved; only the summary update depends on the match.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;

class TemperatureUnitsChangeListener implements OnPreferenceChangeListener {

	/**
	 * The list preference whose summary shows the chosen units.
	 */
	private final ListPreference unitsPreference;
	final GeneralPreferences preferences;
	
	TemperatureUnitsChangeListener(GeneralPreferences preferences, ListPreference unitsPreference) {
		this.preferences = preferences;
		this.unitsPreference = unitsPreference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue instanceof String) {
			String units = (String)newValue;
			// The summary is updated only when the value equals the Celsius or Fahrenheit resource
			// string; any other value leaves the old summary showing.
			if (units.equals(preferences.getResources().getString(R.string.preferences_temperature_units_celsius)) ||
				units.equals(preferences.getResources().getString(R.string.preferences_temperature_units_fahrenheit))) {
				unitsPreference.setSummary(units);
			}
			
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			// Reached for every String value, matched or not, so an unrecognised unit string is
			// still stored.
			editor.putString(preferences.getResources().getString(R.string.preferences_saved_general_temperature_units), units);
			editor.apply();
		}
		
		return true;
	}
}
