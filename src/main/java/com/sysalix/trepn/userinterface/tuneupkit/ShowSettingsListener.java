/*
 * Opens a settings dialog pre-filled from the activity's current fields. The dialog is stored in
 * activity.dialog, so other code such as the dismiss runnable can close it.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.view.View;

class ShowSettingsListener implements View.OnClickListener {
    final TuneupKitActivity activity;
    
    ShowSettingsListener(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //Create a settings dialog a push it into action
        TuneupKitSettingsDialog dialog = new TuneupKitSettingsDialog(
                                                activity, 
                                                new DurationSettingListener(activity),
                                                activity.customDurationSeconds,
                                                activity.label,
                                                activity.durationSeconds,
                                                activity.appCategory,
                                                activity.appTag);
        activity.dialog = dialog;
        dialog.show();
    }
}
