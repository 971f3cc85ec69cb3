/*
 * Closes the settings screen by finishing the hosting Preferences activity when the toolbar's
 * navigation button is clicked.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
  final Preferences preferences;

  CloseButtonListener(Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public void onClick(View v) {
    preferences.finish();
  }
}
