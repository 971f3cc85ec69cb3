/*
 * Click handler that closes the held activity's session on every tap, whichever view was clicked.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class AnalyzeStepFourListener implements View.OnClickListener {

	final AnalyzeRunActivity activity;
	
	AnalyzeStepFourListener(AnalyzeRunActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.closeSession();
	}
}
