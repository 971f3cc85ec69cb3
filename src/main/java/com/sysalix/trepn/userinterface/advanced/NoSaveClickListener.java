/*
 * Dialog button handler that discards the session: it stops profiling through the activity, then
 * cancels any export and closes the profiling screen.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class NoSaveClickListener implements DialogInterface.OnClickListener {

	final ProfilingActivity activity;

	NoSaveClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.stopProfiling();
		activity.finishProfiling();
	}
}
