/*
 * Posted to the UI thread by ExportRunnable when saving the CSV fails. It dismisses the progress
 * dialog and shows a short failure toast.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.app.ProgressDialog;
import android.widget.Toast;

class ExportFailureRunnable implements Runnable {
	final ExportRunnable exportTask;
	private final ProgressDialog dialog;
	
	ExportFailureRunnable(ExportRunnable exportTask, ProgressDialog dialog) {
		this.exportTask = exportTask;
		this.dialog = dialog;
	}
	
	public void run() {
		dialog.dismiss();
		Toast.makeText(exportTask.activity, 
				"Export failed! Please try again.", 
				Toast.LENGTH_SHORT).show();
	}
}
