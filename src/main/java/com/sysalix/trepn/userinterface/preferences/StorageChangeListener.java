/*
 * Mirrors a new storage choice into its list preference's summary and saves it as a string in
 * default shared preferences. Every String value is accepted; there is no check against the list's
 * entries.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences.Editor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;

class StorageChangeListener implements OnPreferenceChangeListener {

	final GeneralPreferences preferences;
	/**
	 * The list preference whose summary is rewritten with the chosen value.
	 */
	private final ListPreference storagePreference;
	
	StorageChangeListener(GeneralPreferences preferences, ListPreference storagePreference) {
		this.preferences = preferences;
		this.storagePreference = storagePreference;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue instanceof String) {
			String storage = (String)newValue;
			// The summary shows the raw new value string as passed in, not a looked-up label.
			this.storagePreference.setSummary(storage);
			Editor editor = PreferenceManager.getDefaultSharedPreferences(preferences).edit();
			editor.putString(preferences.getResources().getString(R.string.preferences_saved_general_storage), storage);
			editor.apply();
		}
		// Always returns true, so the change goes ahead even for a non-String value that was not
		// saved.
		return true;
	}
}
