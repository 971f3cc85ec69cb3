/*
 * Click handler that sends every tap on its view to the held activity's confirmDelete, whichever
 * view was clicked.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class AnalyzeStepOneListener implements View.OnClickListener {

	final AnalyzeRunActivity activity;
	
	AnalyzeStepOneListener(AnalyzeRunActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.confirmDelete();
	}
}
