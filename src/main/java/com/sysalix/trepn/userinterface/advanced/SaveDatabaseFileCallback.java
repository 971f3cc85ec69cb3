/*
 * Handles the database chooser's result. A null file reopens the format dialog. A chosen file has
 * its absolute path passed to loadSavedFile, which stops profiling before saving.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.userinterface.main.FileChosenListener;

import java.io.File;

class SaveDatabaseFileCallback implements FileChosenListener {

	final SaveDatabaseClickListener owner;

	SaveDatabaseFileCallback(SaveDatabaseClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onFileChosen(File result) {
		if (result == null) {
			owner.activity.showSaveDialog();
		} else {
			owner.activity.loadSavedFile(result.getAbsolutePath());
		}
	}
}
