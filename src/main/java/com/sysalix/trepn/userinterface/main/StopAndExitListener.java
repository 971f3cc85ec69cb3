/*
 * Handles the dialog choice that starts profiling and leaves the app. Active errors are cleared,
 * and if the service is bound the chosen preset is set and profiling begins. Overlays are then
 * enabled and loaded, and the task is sent to the background.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;

class StopAndExitListener implements DialogInterface.OnClickListener {

	final MainActivity owner;
	private final OverlayPreset profileType;

	StopAndExitListener(MainActivity activity, OverlayPreset profileType) {
		this.owner = activity;
		this.profileType = profileType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ErrorDialogManager.getInstance().clearActiveErrors();

		// Set the profile data to use the passed in profile type
		if (owner.getService() != null) {
			// Without a bound service, the preset is left unchanged and no profiling starts, but
			// overlays are still enabled below.
			ProfilingManager.getInstance().getProfileData().setPreset(profileType);

			// Set the profiling mode
			owner.getService().beginProfiling();
		}
		AppPreferences.getInstance().setOverlaysEnabled(owner, true);
		OverlayManager.getInstance().loadOverlays();
		owner.moveTaskToBack(true);
	}
}
