/*
 * Dismiss listener that sets the session's action back to RUNNING when a dialog closes. It does
 * this only if a session exists and its state is PROFILING. Otherwise nothing changes.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;

class ProfilingResumeDismissListener implements 
		DialogInterface.OnDismissListener {
	final ProfilingActivity activity;
	
	ProfilingResumeDismissListener(ProfilingActivity activity) {
		this.activity = activity;
	}
	
	public void onDismiss(DialogInterface dialog) {
		ProfileSession profile = 
				ProfilingManager.getInstance().getProfileData();
		if (profile != null 
				&& profile.getState() == SessionState.PROFILING) {
			profile.getState().setAction(SessionAction.RUNNING);
		}
	}	
}
