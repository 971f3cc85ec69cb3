/*
 * Click handler that starts the export of the stored run straight away, skipping the export
 * dialog, whichever option was picked.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class RunDialogOptionListener implements DialogInterface.OnClickListener {

	final RunItemMenu owner;
	private final String runName;

	RunDialogOptionListener(RunItemMenu owner, String runName) {
		this.owner = owner;
		this.runName = runName;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.activity.startExport(runName);
	}
}
