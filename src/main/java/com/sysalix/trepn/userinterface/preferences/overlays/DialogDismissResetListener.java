/*
 * Clears the layout's layoutEnabled flag when a dialog closes, so another dialog can be opened.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.DialogInterface;

/**
 * Dismiss resets state.
 */
class DialogDismissResetListener implements DialogInterface.OnDismissListener {

    final DeferredDialogRunnable owner;

    DialogDismissResetListener(DeferredDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.layout.layoutEnabled = false;
    }
}
