/*
 * Carries out the confirmed reset: loads the default preferences, calls setEulaAccepted, then
 * refreshes the screen, in that order.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.sysalix.trepn.cpu.AppPreferences;

class ResetDefaultsConfirmListener implements OnClickListener {

	final ResetDefaultsClickListener clickListener;
	
	ResetDefaultsConfirmListener(ResetDefaultsClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppPreferences.getInstance().loadDefaultPreferences(clickListener.preferences);
		// Called after the defaults are loaded, and both calls come before the refresh, so the
		// screen reflects the final state.
		AppPreferences.getInstance().setEulaAccepted(clickListener.preferences);
		clickListener.preferences.refreshPreferenceValues();
	}
}
