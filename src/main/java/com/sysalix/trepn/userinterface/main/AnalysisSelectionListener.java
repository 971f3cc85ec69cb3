/*
 * Reacts to a run being picked in the analysis results dialog. While the current session is still
 * saving, it only shows the exporting dialog. Otherwise it makes the picked session the current
 * profile data, marks it as analyzing and opens the analyzer screen through the activity held by
 * the owning task.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.userinterface.advanced.AnalyzeRunActivity;

class AnalysisSelectionListener implements RunSelectionListener {
	
	final AnalyzeTask activity;
	
	AnalysisSelectionListener(AnalyzeTask activity) {
		this.activity = activity;
	}
	
    @Override
    public void onRunSelected(ProfileSession selectedRun) {
        if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
            activity.activity.showExportingDialog();
        } else {
	        // A null pick does nothing: no session is loaded and no screen opens.
	        if (selectedRun != null) {
	            // Load the selected run
	            ProfilingManager.getInstance().setProfileData(selectedRun);
	            ProfilingManager.getInstance().getProfileData().setState(SessionState.ANALYZING);
	
	            // Start the Analyzer activity
	            Intent i = new Intent(activity.activity, AnalyzeRunActivity.class);
	            activity.activity.startActivityForResult(i, 0);
	        }
	    }
    }
}
