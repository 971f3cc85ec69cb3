/*
 * Closes the main screen by finishing the owning activity when the attached view is clicked.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final MainActivity owner;

	CloseClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		owner.finish();
	}

}
