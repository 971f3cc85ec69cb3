/*
 * Updates the chooser's preview swatch as the hex field is edited.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reacts to updates done by the user to the hex color text field.
 */
class HexColorTextWatcher implements TextWatcher {

  final ColorChooser chooser;

  HexColorTextWatcher(ColorChooser chooser) {
    this.chooser = chooser;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    try {
      if (chooser.colorInput != null && chooser.colorInput.getText().toString().length() > 0) {
        // Parses the whole field rather than the changed part. Partial or invalid text such as
        // "#FF0" throws, and the exception is caught, so the swatch keeps the last valid color;
        // "#FF0000" turns it red.
        int color = Color.parseColor(chooser.colorInput.getText().toString());

        if (chooser.colorPreview != null) {
          chooser.colorPreview.setBackgroundColor(color);
        }
      }
    } catch (IllegalArgumentException e) {

    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
