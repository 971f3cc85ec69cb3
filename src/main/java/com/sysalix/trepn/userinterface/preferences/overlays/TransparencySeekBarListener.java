package com.sysalix.trepn.userinterface.preferences.overlays;

import android.widget.SeekBar;

import com.sysalix.trepn.R;

/**
 * Listener object for the transparency SeekBar.
 */
class TransparencySeekBarListener implements SeekBar.OnSeekBarChangeListener {

  final AbstractOverlayPreferences owner;

  TransparencySeekBarListener(AbstractOverlayPreferences owner) {
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // The value goes to the default store, so transparency is shared by all overlays. The fromUser
    // flag is ignored, so changes made in code are stored too.
    owner.getGeneralPreferencesEditor().putInt(
        owner.getResources().getString(R.string.preferences_saved_general_overlay_transparency),
        progress);

    if (owner.getOverlayPreview() != null) {
      owner.getOverlayPreview().loadSavedAppearance();
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
