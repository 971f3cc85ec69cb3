/*
 * Makes a tap anywhere on a run row toggle its check box, which in turn updates the selection.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class RunClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      item.checkBox.toggle();
    }

    RunClickListener(AnalyzeRunItem item) {
      this.item = item;
    }

    final AnalyzeRunItem item;
  }
