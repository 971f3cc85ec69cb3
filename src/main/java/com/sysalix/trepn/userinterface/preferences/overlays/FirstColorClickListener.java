/*
 * Opens the color chooser for the first data point. The dialog starts from the color stored in the
 * overlay's file, or from the resource default if none is stored.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

/**
 * Listener for clicking on the first color button.
 */
class FirstColorClickListener implements View.OnClickListener {

  final BarChartOverlayPreferences preferences;
  private final Button button;

  FirstColorClickListener(BarChartOverlayPreferences preferences, Button button) {
    this.preferences = preferences;
    this.button = button;
  }

  /**
   * Shows the color selection dialog when the user wants to change the color.
   */
  @Override
  public void onClick(View view) {
    // This local SharedPreferences hides the field of the same name, which is why the owning view
    // is reached through this.preferences.
    SharedPreferences preferences = this.preferences.getSavedPreferences();
    int defaultColor = this.preferences.getContext().getResources()
        .getColor(R.color.preferences_overlay_default_first_data_point_color);
    int currentColor =
        preferences.getInt(this.preferences.getContext().getResources()
            .getString(R.string.preferences_saved_overlay_first_data_point_color), defaultColor);
    // The callback receives the button, so a pick both repaints it and stores the color.
    TrepnUtils.showDialog(ColorChooser.createDialog(this.preferences.getContext(), currentColor,
        new FirstColorCallback(this, button)));
  }
}
