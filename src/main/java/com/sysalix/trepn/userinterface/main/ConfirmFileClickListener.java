/*
 * Turns the chooser's confirm press into a File for the dialog's result listener, based on the
 * dialog mode, and then dismisses the dialog.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import java.io.File;

class ConfirmFileClickListener implements View.OnClickListener {
	
	final FileChooserDialog dialog;
	
	ConfirmFileClickListener(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		File resultFile = null;
		// Nothing happens without resultListener, which is the listener that receives the chosen
		// file.
		if (dialog.resultListener != null) {
			String fileName = dialog.nameField.getText().toString();
			File possibleFile = new File(dialog.getCurrentPath(), fileName);

			switch (dialog.mode) {
			case SAVE:

				// Example: a typed name "a" with default name "x" becomes "ax"; a name already
				// ending in "x" is kept.
				if (!fileName.endsWith(dialog.getDefaultName())) {
					fileName += dialog.getDefaultName();
				}
				File saveFile = new File(dialog.currentPath, fileName);

				/*
				 * Check that the directory can actually be written to.
				 */
				File dir = new File(dialog.currentPath);
				// If the directory is not writable, resultFile stays null, and null is what the
				// listener receives.
				if (dir.canWrite()) {
					resultFile = saveFile;
				}

				// An existing file other than excludedFile needs confirmation first; the early
				// return leaves the listener uncalled and the dialog open.
				if (resultFile != null && saveFile.exists()
						&& !resultFile.equals(dialog.excludedFile)) {
					dialog.showOverwriteConfirm(resultFile);
					return;
				}
				break;
			case OPEN:
				// With no selection, OPEN passes null to the listener.
				if (!dialog.selectedItems.isEmpty()) {
					resultFile = (FileChooserItem) dialog.selectedItems.get(0);
				}
				break;
			default:
				resultFile = possibleFile;
				break;
			}
			dialog.resultListener.onFileChosen(resultFile);
			dialog.dismiss();
		}
	}
}
