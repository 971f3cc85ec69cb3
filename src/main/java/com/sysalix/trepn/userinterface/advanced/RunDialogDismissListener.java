/*
 * Despite its name this is a cancel listener. On cancel it opens the export dialog for the stored
 * run name through the owner's activity.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class RunDialogDismissListener implements DialogInterface.OnCancelListener {

	final RunItemMenu owner;
	private final String runName;

	RunDialogDismissListener(RunItemMenu owner, String runName) {
		this.owner = owner;
		this.runName = runName;
	}

	public void onCancel(DialogInterface dialog) {
		owner.activity.showExportDialog(runName);
	}
}
