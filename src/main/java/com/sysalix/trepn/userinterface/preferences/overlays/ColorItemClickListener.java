/*
 * Applies a preset color chosen from the chooser's list and then closes the chooser dialog.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for the list of predefined colors.
 */
class ColorItemClickListener implements AdapterView.OnItemClickListener {

  final ColorChooser chooser;

  ColorItemClickListener(ColorChooser chooser) {
    this.chooser = chooser;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position indexes presetColors, so the list must be in the same order as that array. The
    // color is shown first because applyTypedColor then applies it.
    chooser.showColor(chooser.presetColors[position]);
    chooser.applyTypedColor();
    if (chooser.dialog != null) {
      chooser.dialog.dismiss();
    }
  }
}
