/*
 * Click handler that moves the task holding the profiling activity to the background. Passing true
 * lets this work even when the activity is not the task's root.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class SendToBackListener implements View.OnClickListener {
	final ProfilingActivity activity;
	
	SendToBackListener(ProfilingActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.moveTaskToBack(true);
	}
}
