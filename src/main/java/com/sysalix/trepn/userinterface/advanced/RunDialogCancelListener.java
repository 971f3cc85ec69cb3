/*
 * Cancel handler for a run's dialog that opens the export dialog for the stored run name, through
 * the owning menu's activity.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class RunDialogCancelListener implements DialogInterface.OnCancelListener {

	final RunItemMenu owner;
	private final String runName;

	RunDialogCancelListener(RunItemMenu owner, String runName) {
		this.owner = owner;
		this.runName = runName;
	}

	public void onCancel(DialogInterface dialog) {
		owner.activity.showExportDialog(runName);
	}
}
