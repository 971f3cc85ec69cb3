/*
 * Receives the file picked in the import chooser, loads the configuration from its absolute path
 * through AppPreferences, shows the outcome and refreshes the screen.
 */
package com.sysalix.trepn.userinterface.preferences;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.userinterface.main.FileChosenListener;

import java.io.File;

class ImportFileListener implements FileChosenListener {

	final ImportConfigurationClickListener importClickListener;
	
	ImportFileListener(ImportConfigurationClickListener importClickListener) {
		this.importClickListener = importClickListener;
	}

	@Override
	public void onFileChosen(File file) {
		if (file == null) {
			// A null file is reported as a failure; nothing is loaded and the screen is not
			// refreshed.
			importClickListener.showImportResult(/*success*/false);
		} else {
			ErrorCode result = AppPreferences.getInstance().loadConfiguration(importClickListener.preferences, file.getAbsolutePath());
			importClickListener.showImportResult(result == ErrorCode.SUCCESS);
			// The refresh runs after any load result, success or not, so the screen matches
			// whatever AppPreferences now holds.
			importClickListener.preferences.refreshPreferenceValues();
		}
	}
}
