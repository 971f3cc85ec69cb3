/*
 * Checks a new baselining-interval choice, shows it in the list preference's summary and stores it
 * as an int in default shared preferences. Non-integer strings are refused; a valid value picks a
 * singular or plural template, formats it and saves it before the change is accepted.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.userinterface.TrepnIntegerListPreference;

class BaseliningIntervalListener implements OnPreferenceChangeListener {

	final GeneralPreferences preferences;
	private final TrepnIntegerListPreference intervalPreference;
	
	BaseliningIntervalListener(GeneralPreferences preferences, TrepnIntegerListPreference intervalPreference) {
		this.preferences = preferences;
		this.intervalPreference = intervalPreference;
	}	
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Values that are not Strings pass straight through: nothing is checked or saved, and true
		// is returned.
		if (newValue instanceof String) {
			String rawIntervalValue = (String)newValue;
			if (!TrepnUtils.isInteger(rawIntervalValue)) {
				// Returning false keeps the previous interval; no summary is changed and nothing
				// is written.
				return false;
			}
			
			int intervalValue = Integer.parseInt(rawIntervalValue);
			String summaryTemplate;
			// Only the template differs between the two branches; both go through String.format
			// with the value, so a value of 1 is substituted into the one-second text and 30 into
			// the general one.
			if (intervalValue == 1) {
				summaryTemplate = preferences.getString(R.string.preferences_general_baselining_interval_summary_one_second_template);
			} else {
				summaryTemplate = preferences.getString(R.string.preferences_general_baselining_interval_summary_template);
			}
			intervalPreference.setSummary(String.format(summaryTemplate, intervalValue));
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			// Written as an int under the saved-baselining key, so readers of that key get a
			// number rather than the raw list string.
			editor.putInt(preferences.getResources().getString(R.string.preferences_saved_general_baselining_interval), intervalValue);
			editor.apply();
		}
		return true;
	}
}
