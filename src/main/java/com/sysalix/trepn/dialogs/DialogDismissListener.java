/*
 * Resets the owning ErrorDialog's showing flag on dismiss, so a later updateErrors call can show
 * the dialog again.
 */
package com.sysalix.trepn.dialogs;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
  final ErrorDialog dialog;

  DialogDismissListener(ErrorDialog dialog) { this.dialog = dialog; }

  @Override
  public void onDismiss(DialogInterface dialog) {
    this.dialog.showing = false;
  }
}
