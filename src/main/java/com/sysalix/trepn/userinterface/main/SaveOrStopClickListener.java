/*
 * Button handler that only shows the exporting dialog while the current session is saving; in any
 * other state it starts analysis of the saved runs through the activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;

class SaveOrStopClickListener implements View.OnClickListener {

    final TrepnActivity activity;

    SaveOrStopClickListener(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
            activity.showExportingDialog();
        } else {
            activity.analyzeRuns();
        }
    }

}
