/*
 * Opens the about screen: a click on the attached view starts AboutActivity from the main activity
 * that owns this listener.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {

	final MainActivity owner;

	AboutClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner, AboutActivity.class);
		owner.startActivity(intent);
	}

}
