/*
 * Posted to the UI thread by ExportRunnable when the CSV export succeeds. It dismisses the
 * progress dialog and shows a short success toast.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.app.ProgressDialog;
import android.widget.Toast;

class ExportSuccessRunnable implements Runnable {
	final ExportRunnable exportTask;
	private final ProgressDialog dialog;
	
	ExportSuccessRunnable(ExportRunnable exportTask, ProgressDialog dialog) {
		this.exportTask = exportTask;
		this.dialog = dialog;
	}
	
	public void run() {
		dialog.dismiss();
		Toast.makeText(exportTask.activity, 
				"Export completed successfully!", 
				Toast.LENGTH_SHORT).show();
	}
}
