/*
 * Asks for confirmation before deleting the selected runs. A click builds a yes/no alert whose yes
 * button hands off to ConfirmDeleteListener and whose no button hands off to CancelDeleteListener.
 */
package com.sysalix.trepn.userinterface.main;

import android.app.AlertDialog;
import android.view.View;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class DeleteClickListener implements View.OnClickListener {

    final AnalyzeRunDialog owner;

    DeleteClickListener(AnalyzeRunDialog dialog) {
      this.owner = dialog;
    }

    @Override
    public void onClick(View view) {
      AlertDialog.Builder builder = TrepnUtils
          .createAlertDialogBuilder(owner.getContext());
      builder.setMessage(
          owner.getContext().getResources().getString(
              R.string.file_chooser_delete_prompt))
          .setPositiveButton(android.R.string.yes,
              new ConfirmDeleteListener(this))
          .setNegativeButton(android.R.string.no,
              new CancelDeleteListener(this));
      AlertDialog alert = builder.create();
      // Nothing is deleted here; the files and the selection change only once the user presses
      // yes.
      TrepnUtils.showDialog(alert);
    }
  }
