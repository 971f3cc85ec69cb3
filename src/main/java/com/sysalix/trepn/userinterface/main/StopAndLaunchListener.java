/*
 * Handles the dialog choice that starts profiling and then opens another screen. Errors are
 * cleared, and if the service is bound the preset is applied and profiling begins. The stored
 * intent is launched either way.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;
import android.content.Intent;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.dialogs.ErrorDialogManager;

class StopAndLaunchListener implements DialogInterface.OnClickListener {

  final MainActivity owner;
  private final OverlayPreset profileType;
  private final Intent launchIntent;

  StopAndLaunchListener(MainActivity activity, OverlayPreset profileType,
      Intent launchIntent) {
    this.owner = activity;
    this.profileType = profileType;
    this.launchIntent = launchIntent;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    ErrorDialogManager.getInstance().clearActiveErrors();

    // Set the profile data to use the passed in profile type
    if (owner.getService() != null) {
      // Unlike the exit variant, overlays are not turned on here and the app stays in front,
      // opening the stored intent instead.
      ProfilingManager.getInstance().getProfileData().setPreset(profileType);

      // Set the profiling mode
      owner.getService().beginProfiling();
    }
    owner.startActivity(launchIntent);
  }

}
