/*
 * Click handler for the help dialog's OK button: it disables and hides help dialogs in the overlay
 * manager, then saves a per-preset preference for the current profile session.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.ProfileSession;

class HelpDialogOkListener implements View.OnClickListener {
  final HelpDialogOverlay overlay;
  private final ProfileSession helpSetting;

  HelpDialogOkListener(HelpDialogOverlay overlay,
      ProfileSession helpSetting) {
    this.overlay = overlay;
    this.helpSetting = helpSetting;
  }

  /**
   * Remove the help dialog overlay and store that the dialog for this graph
   * was displayed
   */
  @Override
  public void onClick(View v) {
    OverlayManager.getInstance().setHelpDialogsEnabled(false);
    OverlayManager.getInstance().hideHelpOverlay(overlay.getContext());

    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        overlay.getContext()).edit();
    // With no profile session there is no preset key, so an empty edit is applied.
    if (helpSetting != null) {
      // The stored value is the resource default for disabled help dialogs, not a fixed true or
      // false, under the key the preset supplies.
      editor
          .putBoolean(
              helpSetting.getPreset().getSavedHelpText(
                  overlay.getContext()),
              overlay
                  .getContext()
                  .getResources()
                  .getBoolean(
                      R.bool.preferences_default_help_dialogs_disabled));
    }
    editor.apply();
  }
}
