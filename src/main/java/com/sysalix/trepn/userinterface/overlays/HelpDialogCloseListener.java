package com.sysalix.trepn.userinterface.overlays;

import android.view.View;

/**
 * When the 'close' button on the dialog is pressed, simply close the activity
 *
 */
class HelpDialogCloseListener implements View.OnClickListener {
  final OverlayHelpDialogActivity activity;

  HelpDialogCloseListener(OverlayHelpDialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Finishes without storing any preference, unlike the dismiss listener.
    activity.finish();
  }
}
