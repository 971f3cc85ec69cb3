/*
 * Applies the select-all box's new state to every run row; each row's own listener then updates
 * the selection set and the buttons.
 */
package com.sysalix.trepn.userinterface.main;

import android.widget.CompoundButton;

import java.util.ArrayList;

class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {

  final AnalyzeRunDialog owner;

  SelectAllCheckListener(AnalyzeRunDialog dialog) {
    this.owner = dialog;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    for (AnalyzeRunItem item : (ArrayList<AnalyzeRunItem>) owner.runItems) {
      item.setChecked(isChecked);
    }
  }

}
