/*
 * Yes-button handler for the delete prompt that FileChooserDeleteClickListener builds. It reaches
 * FileChooserDialog through that listener's dialog field and changes the dialog's selectedItems
 * directly. It deletes through TrepnUtils, then refreshes that same dialog instance.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.IOException;
import java.util.ArrayList;

class FileChooserConfirmDeleteListener implements DialogInterface.OnClickListener {

	final FileChooserDeleteClickListener deleteClickListener;

	FileChooserConfirmDeleteListener(FileChooserDeleteClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each selected item is deleted recursively. An IOException on one item is ignored, and
		// the remaining items are still tried.
		for (final FileChooserItem item : (ArrayList<FileChooserItem>) deleteClickListener.dialog.selectedItems) {
			try {
				TrepnUtils.deleteRecursively(item);
			} catch (final IOException e) {
			}
		}
		// The selection is cleared and the current directory reloaded so that deleted entries
		// leave the list.
		deleteClickListener.dialog.selectedItems.clear();
		deleteClickListener.dialog.changeDirectory(deleteClickListener.dialog
				.getCurrentPath());
	}
}
