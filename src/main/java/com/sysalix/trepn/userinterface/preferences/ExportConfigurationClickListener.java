/*
 * Starts a configuration export: a click opens a FileChooserDialog in save mode, and
 * ExportFileListener receives the chosen file, writes the configuration and reports the outcome
 * back through showExportResult. Both classes reach the screen through the package-private
 * preferences field.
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

class ExportConfigurationClickListener implements OnPreferenceClickListener {

	final GeneralPreferences preferences;
	
	ExportConfigurationClickListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	/**
	 * Shows a short toast with the success or failure text; ExportFileListener calls it once per
	 * chooser result, including when the file is null.
	 */
	final void showExportResult(boolean success) {
		String message;
		if (success) {
			message = preferences.getResources().getString(R.string.preferences_configuration_export_successful);
		} else {
			message = preferences.getResources().getString(R.string.preferences_configuration_export_failed);
		}
		
		// The screen is the toast's Context, so the message appears over the preferences screen.
		Toast.makeText(preferences, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The chooser opens in the external storage path joined by the file separator to the
		// configured save subfolder, and uses the configuration suffix resource for file names.
		FileChooserDialog fileChooser = new FileChooserDialog(preferences,
															  ChooserMode.SAVE,
															  preferences.getString( R.string.preferences_export_configuration_prompt),
															  preferences.getString(R.string.preferences_export),
															  TrepnUtils.getExternalStoragePath() + File.separator +
															  preferences.getString(R.string.preferences_configuration_default_save_path),
															  preferences.getString(R.string.preferences_configuration_suffix));
		
		// The result listener is attached before show(), so a choice made in the dialog reaches
		// ExportFileListener.
		fileChooser.setResultListener(new ExportFileListener(this));
		fileChooser.show();
		return true;
	}
}
