/*
 * Cancels the dialog whose button was pressed, closing it without carrying out the pending action;
 * it is built holding a FileChooserDeleteClickListener reference.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final FileChooserDeleteClickListener deleteClickListener;

	CancelDialogClickListener(FileChooserDeleteClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
