/*
 * Runs when the keep button of a storage error dialog is pressed: database storage is switched off
 * and every active error is cleared, while pending errors remain for a later refresh.
 */
package com.sysalix.trepn.dialogs;

import android.content.DialogInterface;

import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;

class StopClickListener implements DialogInterface.OnClickListener {
  final ErrorDialog dialog;

  StopClickListener(ErrorDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Only database storage is switched off; any other storage type is left as is.
    if (StorageManager.getCallbacks().getStorageType() == StorageType.DATABASE) {
      StorageManager.getCallbacks().setStorageType(StorageType.NONE);
    }

    ErrorDialogManager.getInstance().clearActiveErrors();
  }
}
