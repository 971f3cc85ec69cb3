/*
 * Turns one data point on or off when its preference row is clicked, keyed by the point's id in
 * the screen's saved preferences. Enabling a point can also raise a performance warning. The
 * enabled count is read right after the write. If that count equals a threshold from resources and
 * the user has not opted out, a non-cancellable dialog is shown, and its "no show" button is
 * handled by PerformancePromptListener.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.utilities.TrepnUtils;

class DataPointClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Id of the data point this row controls; its decimal string is the storage key and the int
     * itself is the stored value.
     */
    private final int pointId;

    final DataPointsPreferences preferences;

    DataPointClickListener(DataPointsPreferences preferences, int pointId) {
        this.preferences = preferences;
        this.pointId = pointId;
    }

    @Override
    public boolean onPreferenceClick(Preference item) {
        SharedPreferences.Editor editor = preferences.savedPreferences.edit();
        // The presence of the key alone marks the point as enabled, so a click on an enabled point
        // deletes the entry and a click on a disabled one adds it.
        if (preferences.savedPreferences.contains(String.valueOf(pointId))) {

            // If the id is already stored, just remove it.
            editor.remove(String.valueOf(pointId));
            editor.apply();
        } else {
            editor.putInt(String.valueOf(pointId), pointId);
            editor.apply();

            // Read after the new id has been written, and compared below with the warning
            // threshold.
            int warningLevel = SensorManager.getInstance().getEnabledDataPointCount(preferences);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(preferences);

            // Show the user information about how having too many active data
            // points can affect system performance.
            if (!prefs
                    .getBoolean(
                            preferences
                                    .getResources()
                                    .getString(
                                            R.string.preferences_saved_disabled_data_points_performance_prompt),
                            preferences
                                    .getResources()
                                    .getBoolean(
                                            R.bool.preferences_default_disabled_data_points_performance_prompt))
                    && warningLevel == preferences.getResources().getInteger(
                            R.integer.preferences_data_points_trigger_warning)) {
                // The test uses equality, so with a threshold of 8 the prompt appears only when
                // the count reads exactly 8 after a click, not at 9 or later. It is skipped
                // entirely once the opt-out flag is true; until then the flag falls back to its
                // default in resources.
                AlertDialog.Builder builder = TrepnUtils
                        .createAlertDialogBuilder((Context) preferences);
                builder.setTitle(
                        preferences
                                .getResources()
                                .getString(
                                        R.string.preferences_data_points_performance_title))
                        .setMessage(
                                String.format(
                                        preferences
                                                .getResources()
                                                .getString(
                                                        R.string.preferences_data_points_performance_prompt_template),
                                        preferences
                                                .getResources()
                                                .getInteger(
                                                        R.integer.preferences_data_points_trigger_warning)))
                        .setPositiveButton(
                                preferences.getResources().getString(
                                        android.R.string.ok), null)
                        .setNegativeButton(
                                preferences.getResources().getString(
                                        R.string.no_show),
                                new PerformancePromptListener(this,
                                        prefs));

                // With no cancel path, the dialog closes only through OK, which just dismisses it,
                // or through the opt-out button.
                builder.setCancelable(false);
                TrepnUtils.showDialog(builder.create());
            }
        }
        return true;
    }
}
