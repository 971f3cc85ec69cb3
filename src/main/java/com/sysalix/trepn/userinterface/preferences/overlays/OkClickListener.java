/*
 * Saves the overlay settings when OK is pressed, announces the change for this overlay, and closes
 * the dialog.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;

import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;

/**
 * Save and close the dialog box.
 */
class OkClickListener implements View.OnClickListener {

  final SingleOverlayDialog dialog;
  private final SingleOverlayPreferences preferences;
  private final int overlayId;

  OkClickListener(SingleOverlayDialog dialog, SingleOverlayPreferences preferences, int overlayId) {
    this.dialog = dialog;
    this.preferences = preferences;
    this.overlayId = overlayId;
  }

  @Override
  public void onClick(View v) {
    // Saving comes before the event, so whatever reacts to PREFERENCES_CHANGED can read the new
    // values.
    preferences.saveOverlayPreferences();
    OverlayEventHub.getCallbacks().notifyCallbacks(
        new OverlayEvent(overlayId, OverlayAction.PREFERENCES_CHANGED));
    dialog.dismiss();
  }

}
