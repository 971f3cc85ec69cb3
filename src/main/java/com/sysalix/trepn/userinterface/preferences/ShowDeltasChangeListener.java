/*
 * Saves the show-deltas checkbox value into default shared preferences whenever it is toggled,
 * using the screen as Context and as the source of the key string.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;

class ShowDeltasChangeListener implements OnPreferenceChangeListener {

	final GeneralPreferences preferences;
	
	ShowDeltasChangeListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// A non-Boolean value is ignored without being saved, and the change is still accepted by
		// returning true.
		if (newValue instanceof Boolean) {
			Boolean showDeltas = (Boolean)newValue;
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			editor.putBoolean(preferences.getResources().getString(R.string.preferences_saved_general_show_deltas), showDeltas);
			// apply() queues the write instead of blocking the UI thread.
			editor.apply();
		}
		return true;
    }
}
