/*
 * Shows a confirmation dialog when the reset-to-defaults preference is clicked. The positive
 * button, labelled with the reset confirm text, hands off to ResetDefaultsConfirmListener; the
 * negative button has no listener and only closes the dialog.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class ResetDefaultsClickListener implements OnPreferenceClickListener {
	
	/**
	 * Package-private so ResetDefaultsConfirmListener can reach the screen through this object.
	 */
	final GeneralPreferences preferences;
	
	ResetDefaultsClickListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		AlertDialog dialog = TrepnUtils.createAlertDialogBuilder((Context) preferences)
			.setTitle(preferences.getResources().getString(R.string.preferences_reset_to_factory_defaults))
			.setMessage(preferences.getResources().getString(R.string.preferences_reset_prompt))
			.setPositiveButton(preferences.getResources().getString(R.string.preferences_reset_confirm), new ResetDefaultsConfirmListener(this))		
			.setNegativeButton(preferences.getResources().getString(R.string.cancel), null)
			.create();
		
		TrepnUtils.showDialog(dialog);
		// Returning true marks the click as handled.
		return true;
	}
}
