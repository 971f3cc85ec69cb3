/*
 * Stop button handler. It takes the same save-or-discard path, saveAndExit, as the back key and
 * the toolbar home item.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class StopClickListener implements View.OnClickListener {

	final ProfilingActivity activity;

	StopClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveAndExit();
	}
}
