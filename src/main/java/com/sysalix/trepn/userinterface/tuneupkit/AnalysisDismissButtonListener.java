/*
 * The negative button cancels the progress dialog rather than only dismissing it, so the dialog's
 * cancel listener also runs.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

class AnalysisDismissButtonListener implements DialogInterface.OnClickListener {
	final AnalyzeDatabasesTask task;

	AnalysisDismissButtonListener(AnalyzeDatabasesTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.task.progressDialog.cancel();
	}
}
