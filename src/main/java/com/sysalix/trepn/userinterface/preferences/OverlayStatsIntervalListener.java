/*
 * Checks a new overlay-stats interval, shows it in the list preference's summary and stores it as
 * an int in default shared preferences; non-integer strings are refused so the old value stays.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.userinterface.TrepnIntegerListPreference;

class OverlayStatsIntervalListener implements OnPreferenceChangeListener {

	private final TrepnIntegerListPreference intervalPreference;
	final GeneralPreferences preferences;
	
	OverlayStatsIntervalListener(GeneralPreferences preferences,
			TrepnIntegerListPreference intervalPreference) {
		this.preferences = preferences;
		this.intervalPreference = intervalPreference;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Non-String values are neither checked nor saved, yet true is returned.
		if (newValue instanceof String) {
			String rawIntervalValue = (String)newValue;
			if (!TrepnUtils.isInteger(rawIntervalValue)) {
				return false;
			}
			
			int intervalValue = Integer.parseInt(rawIntervalValue);
			String summaryTemplate;
			// A single template is used for every value, 1 included, unlike the baselining and
			// averaging listeners.
			summaryTemplate = preferences.getString(R.string.preferences_general_overlay_stats_interval_summary_template);
			intervalPreference.setSummary(String.format(summaryTemplate, intervalValue));
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			// Saved as an int under the saved overlay-stats key after the summary is updated; both
			// happen only for a valid integer.
			editor.putInt(preferences.getResources().getString(R.string.preferences_saved_general_overlay_stats_interval), intervalValue);
			editor.apply();
		}
		return true;
	}
}
