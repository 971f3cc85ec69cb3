/*
 * Handles a run picked in the analysis dialog: it makes the run the profiling manager's current
 * session in the analyzing state and opens the report activity. While the current session is
 * saving, the pick is refused with an export-in-progress notice. A null pick does nothing.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Intent;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.userinterface.main.RunSelectionListener;

class DatabaseSelectListener implements RunSelectionListener {
	final AnalyzeDatabasesTask task;

	DatabaseSelectListener(AnalyzeDatabasesTask task) {
		this.task = task;
	}

	@Override
	public void onRunSelected(ProfileSession result) {
		if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
			this.task.activity.showExportInProgress();
		} else if (result != null) {
			ProfilingManager.getInstance().setProfileData(result);
			ProfilingManager.getInstance().getProfileData().setState(SessionState.ANALYZING);
			// The report activity starts even when the open fails; device info and the stats
			// holder then keep their previous values.
			boolean success = StorageManager.getCallbacks().openDatabase(result.getDatabaseFile().getName(), AccessMode.READ);
			if (success) {
				ProfilingManager.getInstance().setDeviceInfo(StorageManager.getCallbacks().getSummary());
				ProfilingManager.getInstance().setStatsHolder(StorageManager.getCallbacks().getSession());
			}
			Intent intent = new Intent(this.task.activity, TuneupKitReportActivity.class);
			this.task.activity.startActivity(intent);
		}
	}
}
