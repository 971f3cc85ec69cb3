/*
 * Click handler for MainActivity that saves advanced mode in AppPreferences before calling
 * setupViews(false), so the preference is already stored when the views are rebuilt.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.cpu.AppPreferences;

class AdvancedModeClickListener implements View.OnClickListener {

	final MainActivity owner;

	AdvancedModeClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		// Acts only in preset mode, where it switches to advanced mode and rebuilds the views.
		if (!owner.isAdvancedMode()) {
			AppPreferences.getInstance().setAdvancedMode(owner, true);
			owner.setupViews(false);
		}
	}
}
