package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for the type of overlay to be selected from the drop down menu and applies these changes.
 */
public class OverlayTypeSelectedListener implements AdapterView.OnItemSelectedListener {

  final SingleOverlayPreferences preferences;

  public OverlayTypeSelectedListener(SingleOverlayPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The type passed on is the selected row's toString text.
    String type = parent.getItemAtPosition(position).toString();
    preferences.setOverlayType(type);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Empties the overlay container only when both the context and the container are set.
    if (preferences.context != null && preferences.container != null) {
      if (preferences.container != null) {
        preferences.container.removeAllViews();
      }
    }
  }

}
