package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.DialogInterface;

/**
 * Applies the typed color when the dialog button is clicked.
 */
class ColorChooserOkListener implements DialogInterface.OnClickListener {

  private final ColorChooser chooser;

  ColorChooserOkListener(ColorChooser chooser) {
    this.chooser = chooser;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Applies the color that is currently in the text field.
    chooser.applyTypedColor();
  }
}
