/*
 * Shows a confirmation dialog when the dual-core demo preference is clicked. The positive button,
 * labelled with the demo's own confirm text, hands off to DualCoreDemoConfirmListener to load the
 * demo settings; the negative button has no listener and only closes the dialog.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class DualCoreDemoClickListener implements OnPreferenceClickListener {

	/**
	 * Package-private so DualCoreDemoConfirmListener can reach the screen through this object.
	 */
	final GeneralPreferences preferences;
	
	DualCoreDemoClickListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		AlertDialog dialog = TrepnUtils.createAlertDialogBuilder((Context) preferences)
			.setTitle(preferences.getResources().getString(R.string.preferences_async_dual_core_demo))
			.setMessage(preferences.getResources().getString(R.string.preferences_async_dual_core_demo_prompt))
			.setPositiveButton(preferences.getResources().getString(R.string.preferences_async_dual_core_demo_confirm), new DualCoreDemoConfirmListener(this))
			.setNegativeButton(preferences.getResources().getString(R.string.cancel), null)
			.create();
		
		TrepnUtils.showDialog(dialog);
		// Returning true marks the click as handled.
		return true;
	}
}
