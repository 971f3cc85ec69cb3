/*
 * Opens the help screen: a click on the attached view starts HelpMainActivity from the owning main
 * activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

class HelpClickListener implements View.OnClickListener {

	final MainActivity owner;

	HelpClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner, HelpMainActivity.class);
		owner.startActivity(intent);
	}

}
