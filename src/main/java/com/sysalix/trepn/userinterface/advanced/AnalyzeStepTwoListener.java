/*
 * Click handler that sends every tap on its view to the held activity's openGraph, whichever view
 * was clicked.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class AnalyzeStepTwoListener implements View.OnClickListener {

	final AnalyzeRunActivity activity;
	
	AnalyzeStepTwoListener(AnalyzeRunActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.openGraph();
	}
}
