/*
 * Exports a run to a CSV file at the given path, and marks the session as SAVING with the CSV
 * action while it works. The result is passed to the UI thread as a success or failure runnable
 * that closes the progress dialog and shows a toast. The session is then set back to ANALYZING.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.app.ProgressDialog;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.export.CsvExporter;

class ExportRunnable implements Runnable {
	final AnalyzeRunActivity activity;
	private final ProgressDialog dialog;
	private final String runPath;
	
	ExportRunnable(AnalyzeRunActivity activity, String runPath, 
			ProgressDialog dialog) {
		this.activity = activity;
		this.runPath = runPath;
		this.dialog = dialog;
	}
	
	public void run() {
		ProfileSession profileSession = ProfilingManager.getInstance()
				.getProfileData();
		profileSession.applyState(SessionState.SAVING,
				SessionAction.EXPORTING_TO_CSV);
		// saveToFile reports whether the export worked, and that result alone picks the runnable
		// posted below.
		boolean success = 
				CsvExporter.saveToFile(runPath);

		if (success) {
			activity.runOnUiThread(new ExportSuccessRunnable(this, dialog));
		} else {
			activity.runOnUiThread(new ExportFailureRunnable(this, dialog));
		}

		// The state is reset after either outcome, which returns the session to analysis.
		ProfilingManager.getInstance().getProfileData()
				.setState(SessionState.ANALYZING);
	}		
}
