package com.sysalix.trepn.userinterface.overlays;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;

/**
 * When the 'dismiss' button is pressed, store this preference so it is not
 * displayed again on the screen.
 *
 */
class HelpDialogDismissListener implements View.OnClickListener {
  final OverlayHelpDialogActivity activity;

  HelpDialogDismissListener(OverlayHelpDialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        activity).edit();
    ProfileSession profilingSetting = ProfilingManager
        .getInstance().getProfileData();
    // With no profile data nothing is stored, but the activity still finishes.
    if (profilingSetting != null) {
      // Writes false (help off) under the current preset's key.
      editor.putBoolean(profilingSetting.getPreset()
          .getSavedHelpText(activity), false);
    }
    editor.apply();
    // Finishes after apply has queued the write.
    activity.finish();
  }
}
