/*
 * Runs when the progress dialog is cancelled: it cancels the activity's runsTask, allowing
 * interruption, and then dismisses the progress dialog.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

class AnalysisCancelListener implements DialogInterface.OnCancelListener {
	final AnalyzeDatabasesTask task;

	AnalysisCancelListener(AnalyzeDatabasesTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.task.activity.runsTask.cancel(true);
		this.task.progressDialog.dismiss();
	}
}
