/*
 * CSV button of the save-format dialog. It opens a save-mode file chooser that starts in the
 * default save folder on external storage and suggests a file name with the CSV suffix. Choosing a
 * file saves the session there, and choosing none or cancelling returns to the format dialog. The
 * chooser's no-save action stops profiling and closes the profiling screen.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.main.ChooserMode;
import com.sysalix.trepn.userinterface.main.FileChooserDialog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;

class SaveCsvClickListener implements DialogInterface.OnClickListener {

	final ProfilingActivity activity;

	SaveCsvClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileChooserDialog saveDialog = new FileChooserDialog(
				activity,
				ChooserMode.SAVE,
				activity.getString(R.string.session_save_prompt_csv),
				activity.getString(R.string.back_to_save_mode),
				activity.getString(R.string.save),
				TrepnUtils.getExternalStoragePath() + File.separator
						+ activity.getString(R.string.session_default_save_path),
				activity.getString(R.string.csv_suffix), null,
				TrepnUtils
						.getDatabaseFileName(
								activity,
								activity.getString(R.string.csv_suffix)),
				true,
				activity.getString(R.string.no_save), false);
		// Both the chooser callback and a dialog cancel can lead back to the format dialog; the
		// cancel listener (No save) ends the session.
		saveDialog.setResultListener(new SaveCsvFileCallback(this))
				.setOnCancelListener(new SaveCsvCancelListener(this));
		// setCancelListener takes a SimpleCallback, separate from the Android OnCancelListener set
		// above; here it is SaveCsvDismissCallback.
		saveDialog.setCancelListener(new SaveCsvDismissCallback(this));
		saveDialog.show();
	}
}
