/*
 * Closes the overlay preferences dialog. It first calls refreshOverlayPreferences on the
 * preferences view and then dismisses the dialog.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;

/**
 * Dismiss the dialog box.
 */
class CancelClickListener implements View.OnClickListener {

  final SingleOverlayDialog dialog;
  private final SingleOverlayPreferences preferences;

  CancelClickListener(SingleOverlayDialog dialog, SingleOverlayPreferences preferences) {
    this.dialog = dialog;
    this.preferences = preferences;
  }

  @Override
  public void onClick(View v) {
    preferences.refreshOverlayPreferences();
    dialog.dismiss();
  }

}
