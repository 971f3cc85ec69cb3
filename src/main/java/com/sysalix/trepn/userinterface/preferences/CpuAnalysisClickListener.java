/*
 * Shows a confirmation dialog when the CPU-analysis preference is clicked. Only the OK button has
 * a handler, CpuAnalysisConfirmListener, which loads the CPU-analysis preset; Cancel has no
 * listener and just closes the dialog.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class CpuAnalysisClickListener implements OnPreferenceClickListener {

	/**
	 * Package-private so the confirm listener can reach the screen through this object.
	 */
	final GeneralPreferences preferences;
	
	CpuAnalysisClickListener(GeneralPreferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The builder comes from TrepnUtils with the screen as its Context; create() builds the
		// dialog and TrepnUtils.showDialog puts it on screen.
		AlertDialog dialog = TrepnUtils.createAlertDialogBuilder((Context) preferences)
			.setTitle(preferences.getResources().getString(R.string.preferences_cpu_analysis_title))
			.setMessage(preferences.getResources().getString(R.string.preferences_cpu_analysis_prompt))
			.setPositiveButton(android.R.string.ok, new CpuAnalysisConfirmListener(this))		
			.setNegativeButton(preferences.getResources().getString(R.string.cancel), null)
			.create();
		
		TrepnUtils.showDialog(dialog);
		// Returning true reports the click as handled.
		return true;
	}	
}
