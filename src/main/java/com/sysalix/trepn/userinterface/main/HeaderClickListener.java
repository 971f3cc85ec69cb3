/*
 * Lets a tap on the list header toggle the select-all box, which then checks or unchecks every
 * run.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {

    final AnalyzeRunDialog owner;

    HeaderClickListener(AnalyzeRunDialog dialog) {
      this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
      owner.selectAllBox.toggle();
    }
  }
