/*
 * Handles a color picked for the second data point.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.common.PreferencesEditor;

/**
 * Callback for the color selected as the second color.
 */
class SecondColorCallback implements ColorSelectionListener {

  final SecondColorClickListener parent;
  private final Button button;

  SecondColorCallback(SecondColorClickListener parent, Button button) {
    this.parent = parent;
    this.button = button;
  }

  @Override
  public void onColorSelected(int newColor) {
    // The button is repainted at once so it matches the stored value. The color is then written to
    // the per-overlay editor, and the preview is reloaded.
    button.setBackgroundColor(newColor);
    PreferencesEditor editor = parent.preferences.getEditor();
    editor.putInt(parent.preferences.getResources().getString(
        R.string.preferences_saved_overlay_second_data_point_color), newColor);
    if (parent.preferences.getOverlayPreview() != null) {
      parent.preferences.getOverlayPreview().loadSavedAppearance();
    }
  }
}
