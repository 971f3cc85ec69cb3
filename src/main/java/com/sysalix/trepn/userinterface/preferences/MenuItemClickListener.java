/*
 * Forwards toolbar menu clicks to the Preferences activity's options handler, so the help and home
 * items follow the same path as the options menu.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
  final Preferences preferences;

  MenuItemClickListener(Preferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    return preferences.onOptionsItemSelected(item);
  }
}
