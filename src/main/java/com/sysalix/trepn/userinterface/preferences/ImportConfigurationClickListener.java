/*
 * Starts a configuration import: a click opens a FileChooserDialog in open mode, and
 * ImportFileListener loads the chosen file and reports the outcome back through showImportResult.
 * Both classes reach the screen through the package-private preferences field.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.Toast;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.main.ChooserMode;
import com.sysalix.trepn.userinterface.main.FileChooserDialog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;

class ImportConfigurationClickListener implements OnPreferenceClickListener {

	final GeneralPreferences preferences;
	
	ImportConfigurationClickListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	/**
	 * Shows a short toast with the import success or failure text; ImportFileListener calls it for
	 * every chooser result, including a null file.
	 */
	final void showImportResult(boolean success) {
		String message;
		if (success) {
			message = preferences.getResources().getString(R.string.preferences_configuration_import_successful);
		} else {
			message = preferences.getResources().getString(R.string.preferences_configuration_import_failed);
		}
		
		// The screen is the toast's Context, so the message appears over the preferences screen.
		Toast.makeText(preferences, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The chooser uses the same start folder (external storage path, separator, configured
		// subfolder) and the same suffix as the export chooser, so exported files are found here.
		FileChooserDialog fileChooser = new FileChooserDialog(preferences,
															  ChooserMode.OPEN,
															  preferences.getString(R.string.preferences_import_configuration_prompt),
															  preferences.getString(R.string.preferences_import),
															  TrepnUtils.getExternalStoragePath() + File.separator +
															  preferences.getString(R.string.preferences_configuration_default_save_path),
															  preferences.getString(R.string.preferences_configuration_suffix));
		
		// The listener is attached before show(), so the choice made in the dialog reaches
		// ImportFileListener.
		fileChooser.setResultListener(new ImportFileListener(this));
		fileChooser.show();
		return true;
	}
}
