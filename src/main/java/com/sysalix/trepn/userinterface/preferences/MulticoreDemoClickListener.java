/*
 * Shows a confirmation dialog when the multicore demo preference is clicked. Only OK has a
 * handler, MulticoreDemoConfirmListener, which loads the multicore demo settings; Cancel has no
 * listener and only closes the dialog.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class MulticoreDemoClickListener implements OnPreferenceClickListener {

	/**
	 * Package-private so MulticoreDemoConfirmListener can reach the screen through this object.
	 */
	final GeneralPreferences preferences;
	
	MulticoreDemoClickListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		AlertDialog dialog = TrepnUtils.createAlertDialogBuilder((Context) preferences)
			.setTitle(preferences.getResources().getString(R.string.preferences_multicore_demo_title))
			.setMessage(preferences.getResources().getString(R.string.preferences_multicore_demo_prompt))
			.setPositiveButton(android.R.string.ok, new MulticoreDemoConfirmListener(this))
			.setNegativeButton(preferences.getResources().getString(R.string.cancel), null)
			.create();
		
		TrepnUtils.showDialog(dialog);
		// Returning true marks the click as handled.
		return true;
	}
}
