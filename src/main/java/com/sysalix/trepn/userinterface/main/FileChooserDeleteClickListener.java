/*
 * Builds and shows a fresh AlertDialog on every click, using the chooser dialog's context for both
 * the builder and the prompt string.
 */
package com.sysalix.trepn.userinterface.main;

import android.app.AlertDialog;
import android.view.View;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

/**
 * Asks before deleting the chooser's selected items. Yes goes to
 * FileChooserConfirmDeleteListener; No only cancels the prompt.
 */
class FileChooserDeleteClickListener implements View.OnClickListener {

	final FileChooserDialog dialog;

	FileChooserDeleteClickListener(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		final AlertDialog.Builder alertDialogBuilder = TrepnUtils
				.createAlertDialogBuilder(dialog.getContext());

		// Both button listeners receive this object, and the yes listener reads its dialog field
		// to find the selection to delete.
		alertDialogBuilder
				.setMessage(
						dialog.getContext().getResources()
								.getString(R.string.file_chooser_delete_prompt))
				.setPositiveButton(android.R.string.yes,
						new FileChooserConfirmDeleteListener(this))
				.setNegativeButton(android.R.string.no,
						new CancelDialogClickListener(this));
		final AlertDialog alertDialog = alertDialogBuilder.create();
		TrepnUtils.showDialog(alertDialog);
	}
}
