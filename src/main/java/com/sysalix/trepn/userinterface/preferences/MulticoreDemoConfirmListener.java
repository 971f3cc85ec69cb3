/*
 * Applies the multicore demo settings once the user confirms: loads them, changes the CPU
 * manager's enabled state, and refreshes the screen.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.sysalix.trepn.cpu.AppPreferences;

class MulticoreDemoConfirmListener implements OnClickListener {

	final MulticoreDemoClickListener clickListener;
	
	MulticoreDemoConfirmListener(MulticoreDemoClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
    	AppPreferences.getInstance().loadMulticoreDemoPreferences(clickListener.preferences);
    	
    	// Runs after the demo settings load and before the refresh, so the screen is refreshed
    	// after both changes.
    	AppPreferences.getInstance().getCpuManager().setCpusEnabled(true, false);
    	
		clickListener.preferences.refreshPreferenceValues();
	}
}
