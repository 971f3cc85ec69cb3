/*
 * Cancelling the CSV file chooser returns the user to the save-format dialog through the owning
 * listener's activity.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class SaveCsvCancelListener implements DialogInterface.OnCancelListener {

	final SaveCsvClickListener owner;

	SaveCsvCancelListener(SaveCsvClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.activity.showSaveDialog();
	}
}
