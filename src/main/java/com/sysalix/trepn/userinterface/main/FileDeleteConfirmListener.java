/*
 * Confirm button handler that passes the captured file to the chooser's result listener and then
 * closes the chooser; the clicked dialog and button are ignored.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

import java.io.File;

class FileDeleteConfirmListener implements DialogInterface.OnClickListener {

	private final File file;
	final FileChooserDialog dialog;
	
	FileDeleteConfirmListener(FileChooserDialog dialog, File file) {
		this.dialog = dialog;
		this.file = file;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.resultListener.onFileChosen(file);
		this.dialog.dismiss();
	}
}
