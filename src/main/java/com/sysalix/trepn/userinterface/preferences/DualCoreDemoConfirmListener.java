/*
 * Applies the asynchronous dual-core demo settings through AppPreferences once the user confirms,
 * then refreshes the screen.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.sysalix.trepn.cpu.AppPreferences;

class DualCoreDemoConfirmListener implements OnClickListener {

	final DualCoreDemoClickListener clickListener;
	
	DualCoreDemoConfirmListener(DualCoreDemoClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.getInstance().loadAsyncDemoPreferences(clickListener.preferences);
		// Refresh comes after the load so the screen shows the demo values rather than the old
		// ones.
		clickListener.preferences.refreshPreferenceValues();
	}
}
