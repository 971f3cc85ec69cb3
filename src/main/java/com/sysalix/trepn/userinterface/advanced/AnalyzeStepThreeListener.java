/*
 * Click handler that sends every tap on its view to the held activity's openStats, whichever view
 * was clicked.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class AnalyzeStepThreeListener implements View.OnClickListener {

	final AnalyzeRunActivity activity;
	
	AnalyzeStepThreeListener(AnalyzeRunActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.openStats();
	}
}
