/*
 * Runnable that shows the error dialog on the analysis activity, with StopConfirmOkListener
 * handling its confirm button.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class StopConfirmRunnable implements Runnable {
	final AnalyzeRunActivity activity;
	
	StopConfirmRunnable(AnalyzeRunActivity activity) {
		this.activity = activity;
	}
	
	public void run() {		
		ErrorDialogManager.getInstance().showErrorDialog(activity, 
				new StopConfirmOkListener(this));
	}
}
