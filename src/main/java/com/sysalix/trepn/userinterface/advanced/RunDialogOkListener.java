/*
 * Click handler for a run dialog's button that opens the export dialog for the stored run name,
 * ignoring which button fired.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class RunDialogOkListener implements DialogInterface.OnClickListener {

	final RunItemMenu owner;
	private final String runName;

	RunDialogOkListener(RunItemMenu owner, String runName) {
		this.owner = owner;
		this.runName = runName;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.activity.showExportDialog(runName);
	}
}
