/*
 * Checks a typed profiling interval against a minimum from resources, shows it in the edit-text
 * preference's summary and saves it as an int in default shared preferences. Non-integers and
 * intervals below the allowed floor are refused, the latter with a toast; a refused change leaves
 * the old value in place.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.userinterface.TrepnIntegerEditTextPreference;

class ProfilingIntervalChangeListener implements OnPreferenceChangeListener {
	
	final GeneralPreferences preferences;
	/**
	 * The edit-text preference whose summary shows the accepted interval.
	 */
	private final TrepnIntegerEditTextPreference intervalPreference;
	
	ProfilingIntervalChangeListener(GeneralPreferences preferences, TrepnIntegerEditTextPreference intervalPreference) {
		this.preferences = preferences;
		this.intervalPreference = intervalPreference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue instanceof String) {
			String rawIntervalValue = (String) newValue;
			if (!TrepnUtils.isInteger(rawIntervalValue)) {
				// Non-integer text is refused without a toast.
				return false;
			}
			
			int intervalValue = Integer.parseInt(rawIntervalValue);
			
			// Intervals below the minimum are only accepted when positive and the general settings level is at least 4
			int minAllowedProfilingInterval = preferences.getResources().getInteger(R.integer.preferences_general_min_profiling_interval);
			// With a minimum of 100, for example, 150 passes without reading the sensor level; 50
			// is refused at level 3 and accepted at level 4; 0 is refused at any level.
			// Short-circuiting means AppPreferences is consulted only for values from 1 up to the
			// minimum.
			if (intervalValue < minAllowedProfilingInterval && (intervalValue < 1 || AppPreferences.getInstance().getGeneralSettings().getSensorLevel() < 4)) {
				String invalidIntervalMessage = preferences.getString(R.string.preferences_profiling_interval_invalid);
				Toast.makeText(preferences, invalidIntervalMessage, Toast.LENGTH_SHORT).show();
				// Returning false keeps the previous interval; the summary and saved int are left
				// unchanged.
				return false;
			}
			
			this.intervalPreference.setSummary(String.format(
					preferences.getString(R.string.preferences_general_profiling_interval_summary_template), intervalValue));
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			// Reached only for accepted values, so the saved int always passes the check above.
			editor.putInt(preferences.getResources().getString(R.string.preferences_saved_general_profiling_interval), intervalValue);
			editor.apply();
		}

		return true;
	}
}
