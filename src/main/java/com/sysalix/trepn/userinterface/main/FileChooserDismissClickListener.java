/*
 * Cancel button handler for FileChooserDialog; the cancel listener is told before dismiss is
 * called, and the dialog closes even when no listener is set.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class FileChooserDismissClickListener implements View.OnClickListener {

	final FileChooserDialog dialog;

	FileChooserDismissClickListener(FileChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Reports cancellation when a cancelListener is set, then always closes.
		if (dialog.cancelListener != null) {
			dialog.cancelListener.onComplete();
		}
		dialog.dismiss();
	}
}
