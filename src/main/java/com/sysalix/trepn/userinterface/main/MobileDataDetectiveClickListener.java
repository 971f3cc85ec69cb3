/*
 * Starts the mobile data detective feature: a click builds an intent for its activity and hands
 * it, with the matching overlay preset, to the main activity's launchFeatureActivity.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.MobileDataDetectiveActivity;

class MobileDataDetectiveClickListener implements View.OnClickListener {

	final MainActivity owner;

	MobileDataDetectiveClickListener(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		// Build the intent
		Intent intent = new Intent(owner, MobileDataDetectiveActivity.class);

		owner.launchFeatureActivity(OverlayPreset.MOBILE_DATA_DETECTIVE, intent);
	}

}
