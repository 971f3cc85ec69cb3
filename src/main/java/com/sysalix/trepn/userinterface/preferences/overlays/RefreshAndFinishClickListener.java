/*
 * Click handler that ties one SingleOverlayPreferences to its OverlayPreferencesActivity; the
 * refresh is done before finish is requested.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;

/**
 * Refreshes the overlay preferences and finishes the activity.
 */
class RefreshAndFinishClickListener implements View.OnClickListener {

  final OverlayPreferencesActivity activity;
  private final SingleOverlayPreferences preferences;

  RefreshAndFinishClickListener(OverlayPreferencesActivity activity,
                                SingleOverlayPreferences preferences) {
    this.activity = activity;
    this.preferences = preferences;
  }

  @Override
  public void onClick(View v) {
    // The preferences are refreshed, not saved. Finishing the activity is the last step.
    preferences.refreshOverlayPreferences();
    activity.finish();
  }

}
