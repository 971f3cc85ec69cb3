package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.cpu.AppPreferences;

class StartProfilingClickListener implements View.OnClickListener {

	final MainActivity owner;

	StartProfilingClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		// Acts only outside preset mode, where it switches to advanced mode and rebuilds the
		// views.
		if (!owner.isPresetMode()) {
			AppPreferences.getInstance().setAdvancedMode(owner, true);
			owner.setupViews(false);
		}
	}
}
