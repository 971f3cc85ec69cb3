/*
 * Database button of the save-format dialog. It opens a save-mode file chooser in the default save
 * folder on external storage, with a suggested name carrying the database suffix. A chosen file is
 * saved through loadSavedFile, and choosing none or cancelling returns to the format dialog.
 * SaveDatabaseDismissCallback handles the chooser's no-save action.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.main.ChooserMode;
import com.sysalix.trepn.userinterface.main.FileChooserDialog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;

class SaveDatabaseClickListener implements DialogInterface.OnClickListener {

	final ProfilingActivity activity;

	SaveDatabaseClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileChooserDialog saveDialog = new FileChooserDialog(
				activity,
				ChooserMode.SAVE,
				activity.getString(R.string.session_save_prompt_db),
				activity.getString(R.string.back_to_save_mode),
				activity.getString(R.string.save),
				TrepnUtils.getExternalStoragePath() + File.separator
						+ activity.getString(R.string.session_default_save_path),
				activity.getString(R.string.db_suffix),
				null,
				TrepnUtils
						.getDatabaseFileName(
								activity,
								activity.getString(R.string.db_suffix)),
				true,
				activity.getString(R.string.no_save), false);
		// The result listener and the Android cancel listener both lead back to showSaveDialog
		// when no file is saved.
		saveDialog.setResultListener(new SaveDatabaseFileCallback(this))
				.setOnCancelListener(new SaveDatabaseCancelListener(this));
		// The cancel listener (No save) stops profiling and closes the screen.
		saveDialog.setCancelListener(new SaveDatabaseDismissCallback(this));
		saveDialog.show();
	}
}
