/*
 * Dialog button listener that does nothing when clicked.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.DialogInterface;

/**
 * No-op listener for dialogs.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
