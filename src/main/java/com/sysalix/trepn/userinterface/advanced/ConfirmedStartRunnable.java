/*
 * Runnable that shows the error dialog with options. Its ConfirmedStartListener clears errors,
 * stops profiling and closes the screen.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ConfirmedStartRunnable implements Runnable {
	final ProfilingActivity activity;
	
	ConfirmedStartRunnable(ProfilingActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		ErrorDialogManager.getInstance()
				.showErrorDialogWithOptions(activity, 
						new ConfirmedStartListener(this), 
						true);
	}
}
