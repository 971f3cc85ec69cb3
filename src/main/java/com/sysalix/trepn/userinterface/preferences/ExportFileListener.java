/*
 * Receives the file picked in the export chooser, saves the current configuration to its absolute
 * path through AppPreferences and shows a success or failure toast.
 */
package com.sysalix.trepn.userinterface.preferences;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.userinterface.main.FileChosenListener;

import java.io.File;

class ExportFileListener implements FileChosenListener {

	final ExportConfigurationClickListener exportClickListener;
	
	ExportFileListener(ExportConfigurationClickListener exportClickListener) {
		this.exportClickListener = exportClickListener;
	}

	@Override
	public void onFileChosen(File file) {
		// A null file is reported as a failure, and nothing is saved.
		if (file == null) {
			exportClickListener.showExportResult(/*success*/false);
			return;
		}
		
		ErrorCode result = AppPreferences.getInstance().saveConfiguration(exportClickListener.preferences, file.getAbsolutePath(), true, true);
		// Only ErrorCode.SUCCESS counts as success; every other code shows the failure message.
		boolean success = result == ErrorCode.SUCCESS;
		exportClickListener.showExportResult(success);
	}
}
