/*
 * Checks a new averaging-interval choice, rewrites its summary text and stores the number as an
 * int in default shared preferences. A non-integer string is refused, so the preference keeps its
 * old value; a valid one is shown and saved before the change is accepted.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.userinterface.TrepnIntegerListPreference;

class AveragingIntervalChangeListener implements OnPreferenceChangeListener {

	final GeneralPreferences preferences;
	/**
	 * The list preference whose summary is rewritten; the method updates this field rather than
	 * the preference argument it is handed.
	 */
	private final TrepnIntegerListPreference averagingPreference;
	
	AveragingIntervalChangeListener(GeneralPreferences preferences, TrepnIntegerListPreference averagingPreference) {
		this.preferences = preferences;
		this.averagingPreference = averagingPreference;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Non-String values skip the check and the save but still return true.
		if (newValue instanceof String) {
			String rawAveragingValue = (String)newValue;
			if (!TrepnUtils.isInteger(rawAveragingValue)) {
				return false;
			}
			
			int averagingValue = Integer.parseInt(rawAveragingValue);
			// A value of 1 uses a dedicated string with no placeholder filled in; any other value,
			// such as 4, is put into the general template with String.format.
			if (averagingValue == 1) {
				averagingPreference.setSummary(preferences.getString(R.string.preferences_general_averaging_interval_summary_one_data_point_template));
			} else {
				averagingPreference.setSummary(String.format(preferences.getString(R.string.preferences_general_averaging_interval_summary_template), averagingValue));
			}
			
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			// Stored as an int under the saved-averaging key, apart from whatever the preference
			// itself persists once true is returned.
			editor.putInt(preferences.getResources().getString(R.string.preferences_saved_general_averaging_interval), averagingValue);
			editor.apply();
		}
				
		return true;
	}
}
