/*
 * Handles OK in the CPU-analysis dialog: loads preference values from the demo_cpu_analysis XML
 * resource into AppPreferences, then refreshes the screen reached through the click listener.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.sysalix.trepn.R;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.cpu.AppPreferences;

class CpuAnalysisConfirmListener implements OnClickListener {

	final CpuAnalysisClickListener clickListener;
	
	CpuAnalysisConfirmListener(CpuAnalysisClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			AppPreferences.getInstance().loadPreferencesFromResource(clickListener.preferences, R.xml.demo_cpu_analysis);
		} catch (ErrorBase e) {}
		clickListener.preferences.refreshPreferenceValues();
	}
}
