/*
 * Dismiss handler that puts a profiling session back into the RUNNING action when a dialog closes.
 * It acts only when a current session exists and its state is PROFILING. Any other state, or no
 * session at all, is left unchanged.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;

class ProfilingResumeDismissHandler implements
		DialogInterface.OnDismissListener {

	final ProfilingActivity activity;

	ProfilingResumeDismissHandler(ProfilingActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		// Put a profiling session back into the running action
		ProfileSession profile = ProfilingManager.getInstance()
				.getProfileData();
		// The null check covers the case where the manager has no session loaded.
		if (profile != null && profile.getState() == SessionState.PROFILING) {
			profile.getState().setAction(SessionAction.RUNNING);
		}
	}
}
