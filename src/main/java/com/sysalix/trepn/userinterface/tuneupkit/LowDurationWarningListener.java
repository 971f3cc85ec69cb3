/*
 * Handler for the low-duration warning dialog. A click disables that warning's help dialog under
 * its saved preference key. When restartAfter is true, the click then starts profiling through the
 * activity.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class LowDurationWarningListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    private final boolean restartAfter;
    
    LowDurationWarningListener(TuneupKitActivity activity, boolean restartAfter) {
        this.activity = activity;
        this.restartAfter = restartAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        
        // The warning is disabled before profiling restarts, so the restart cannot bring the same
        // warning back.
        TrepnUtils.disableHelpDialog(activity, activity.getResources().getString(R.string.preferences_saved_help_tuneupkit_settings_low_duration_warning));
        
        if (restartAfter) {
            activity.beginProfiling();
        }
    }   
}
