/*
 * Negative button of the save-format dialog: stops profiling on the service, then cancels any
 * export and finishes the profiling activity without saving.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class NoSaveFinishClickListener implements DialogInterface.OnClickListener {

	final ProfilingActivity activity;

	NoSaveFinishClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.stopProfiling();
		activity.finishProfiling();
	}

}
