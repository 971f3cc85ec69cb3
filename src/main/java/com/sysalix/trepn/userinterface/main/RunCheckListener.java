/*
 * Keeps the dialog's selection set in step with one run's check box, adding or removing the run on
 * each change and then refreshing the select-all box and buttons.
 */
package com.sysalix.trepn.userinterface.main;

import android.widget.CompoundButton;

class RunCheckListener implements CompoundButton.OnCheckedChangeListener {

    RunCheckListener(AnalyzeRunItem item) {
      this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
        boolean isChecked) {
      if (isChecked) {
        item.owner.selectedRuns.add(item);
      } else {
        item.owner.selectedRuns.remove(item);
      }
      item.owner.updateButtons();
    }

    final AnalyzeRunItem item;
  }
