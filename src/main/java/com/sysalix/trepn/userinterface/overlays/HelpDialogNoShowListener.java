/*
 * Click handler for the help dialog's no-show button: it saves a flag that disables all help
 * dialogs, turns help dialogs off in the overlay manager, and hides the help overlay.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.sysalix.trepn.R;

class HelpDialogNoShowListener implements View.OnClickListener {
  final HelpDialogOverlay overlay;

  HelpDialogNoShowListener(
      HelpDialogOverlay overlay) {
    this.overlay = overlay;
  }

  /**
   * Dismiss the help dialog and disable them for future profiles
   */
  @Override
  public void onClick(View v) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        overlay.getContext()).edit();
    // Sets the all-dialogs-disabled preference key to true; apply queues the write asynchronously.
    editor
        .putBoolean(
            overlay.getContext()
                .getResources()
                .getString(
                    R.string.preferences_saved_help_all_dialogs_disabled),
            true);
    editor.apply();

    OverlayManager.getInstance().setHelpDialogsEnabled(false);
    OverlayManager.getInstance().hideHelpOverlay(overlay.getContext());
  }
}
