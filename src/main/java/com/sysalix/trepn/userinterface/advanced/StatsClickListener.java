/*
 * Click handler for the stats button. openStats starts the stats screen with request code 1, which
 * onActivityResult checks.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class StatsClickListener implements View.OnClickListener {

	final ProfilingActivity activity;

	StatsClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openStats();
	}
}
