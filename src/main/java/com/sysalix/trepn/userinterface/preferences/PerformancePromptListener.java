/*
 * Handles the opt-out button of the data point performance warning shown by
 * DataPointClickListener. It writes true under the prompt's flag key, so the check there skips the
 * dialog on later clicks.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.sysalix.trepn.R;

class PerformancePromptListener implements DialogInterface.OnClickListener {
    final DataPointClickListener parentListener;
    private final SharedPreferences prefs;

    PerformancePromptListener(DataPointClickListener parentListener,
            SharedPreferences prefs) {
        this.parentListener = parentListener;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(
                parentListener.preferences
                        .getResources()
                        .getString(
                                R.string.preferences_saved_disabled_data_points_performance_prompt),
                true);
        editor.apply();
    }
}
