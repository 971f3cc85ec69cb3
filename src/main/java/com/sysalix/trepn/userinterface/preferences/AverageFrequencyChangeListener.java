/*
 * Persists the average-frequency switch from the general settings screen by writing the Boolean to
 * the default shared preferences under a key read from resources.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;

class AverageFrequencyChangeListener implements Preference.OnPreferenceChangeListener {
    final GeneralPreferences preferences;

    AverageFrequencyChangeListener(GeneralPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue instanceof Boolean) {
            Boolean enabled = (Boolean) newValue;
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(preferences);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(
                    preferences.getResources().getString(
                            R.string.preferences_saved_general_average_frequency),
                    enabled);
            editor.apply();
        }
        // Returning true accepts the change even when the value was not a Boolean and nothing was
        // written here.
        return true;
    }
}
