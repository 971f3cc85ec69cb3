/*
 * Button handler that checks the shared session state. While the session is SAVING it calls the
 * activity's showExportInProgress; otherwise it asks the activity to analyze the recorded runs.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.view.View;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;

class ToggleRecordingListener implements View.OnClickListener {
    final TuneupKitActivity activity;
    
    ToggleRecordingListener(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
            activity.showExportInProgress();
        } else {
            activity.analyzeRuns();
        }
    }
}
