/*
 * Passes the single selected run to the dialog's callback and closes the dialog. With no callback,
 * or a selection size other than one, a click does nothing.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import java.util.Set;

class ChooseFileClickListener implements View.OnClickListener {

  final AnalyzeRunDialog owner;

  ChooseFileClickListener(AnalyzeRunDialog dialog) {
    this.owner = dialog;
  }

  @Override
  public void onClick(View view) {
    if (owner.callback != null && owner.selectedRuns.size() == 1) {
      for (AnalyzeRunItem run : (Set<AnalyzeRunItem>) owner.selectedRuns) {
        owner.callback.onRunSelected(run.getRun());
      }
      owner.dismiss();
    }
  }

}
