/*
 * Positive button of a name prompt on AnalyzeRunActivity. It builds a CSV path from the typed
 * name, in the same folder as the run's database file, and then either exports to it or shows an
 * error dialog. An invalid name gets a message whose OK and cancel handlers receive the typed
 * name. A file that already exists gets an overwrite question: Yes passes the full path, and No or
 * cancel pass the typed name.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;

class RunItemMenu implements DialogInterface.OnClickListener {

	final AnalyzeRunActivity activity;
	private final EditText nameInput;

	RunItemMenu(AnalyzeRunActivity runInput, EditText input) {
		activity = runInput;
		nameInput = input;
	}

	/**
	 * True when anything exists at the path, whether a file or a directory.
	 */
	private boolean fileExists(String source) {
		boolean retValue = false;
		File file = new File(source);
		if (file.exists()) {
			retValue = true;
		}
		return retValue;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		String sourceName = nameInput.getText().toString();

		File db = activity.run.getDatabaseFile();
		// For example, database /sdcard/x/run.db and the name out give /sdcard/x/out followed by
		// the CSV suffix string.
		String csvName = db.getParent() + File.separator + sourceName
				+ activity.getResources().getString(R.string.csv_suffix);

		// The name is checked before the existence test, so an invalid name never reaches the
		// overwrite question.
		if (!activity.isValidFileName(sourceName)) {
			AlertDialog.Builder builder = TrepnUtils
					.createAlertDialogBuilder(activity);
			builder.setTitle("Error");
			builder.setMessage(
					"Invalid directory name!\n\n"
							+ "Can only contain letters, numbers, "
							+ "period, hyphen, and underscore.")
					.setPositiveButton("OK", new RunDialogOkListener(this, sourceName))
					.setOnCancelListener(new RunDialogCancelListener(this, sourceName));

			TrepnUtils.showDialog(builder.create());
		} else if (fileExists(csvName)) {
			AlertDialog.Builder builder = TrepnUtils
					.createAlertDialogBuilder(activity);
			builder.setTitle("Error");
			builder.setMessage(
					"File " + csvName
							+ " already exists. Would you like to overwrite it?")
					.setPositiveButton("Yes", new RunDialogOptionListener(this, csvName))
					.setNegativeButton("No", new RunDialogNegativeListener(this, sourceName))
					.setOnCancelListener(new RunDialogDismissListener(this, sourceName));

			TrepnUtils.showDialog(builder.create());
		} else {
			activity.startExport(csvName);
		}
	}
}
