/*
 * Handles the file picked in a chooser when profiling ends. It first shows the chooser dialog
 * again, then moves the source file to the chosen location. If no file was chosen, it only ends
 * profiling.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.userinterface.main.FileChooserDialog;
import com.sysalix.trepn.userinterface.main.FileChosenListener;

import java.io.File;

class SaveFileCallback implements FileChosenListener {

	final ProfilingActivity activity;
	private final FileChooserDialog fileDialog;
	private final File sourceFile;

	SaveFileCallback(ProfilingActivity activity, FileChooserDialog fileDialog,
			File sourceFile) {
		this.activity = activity;
		this.fileDialog = fileDialog;
		this.sourceFile = sourceFile;
	}

	/**
	 * Stops profiling, moves the source to the chosen file by rename, then closes the screen.
	 */
	public void onFileChosen(File filename) {
		fileDialog.show();
		// With a file chosen, profiling is stopped and storage is shut down before the source is
		// renamed, and the screen is finished last.
		if (filename != null) {
			activity.stopProfiling();
			StorageManager.getCallbacks().shutdown();
			sourceFile.renameTo(filename);
			activity.finishProfiling();
		} else {
			// With a null choice, finishProfiling runs before stopProfiling, the reverse of the
			// order in the other branch, and the source file is not moved.
			activity.finishProfiling();
			activity.stopProfiling();
		}
	}
}
