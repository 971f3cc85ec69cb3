/*
 * Handles the negative button of the delete-runs prompt by cancelling the prompt, leaving the run
 * files and selection untouched.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

  final DeleteClickListener owner;

  CancelDeleteListener(DeleteClickListener deleteListener) {
    this.owner = deleteListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
