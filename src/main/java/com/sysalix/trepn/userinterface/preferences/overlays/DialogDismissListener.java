/*
 * When a single overlay dialog closes, adds the overlay for the stored id to the owner's layout.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.DialogInterface;

/**
 * Single overlay dialog dismiss listener.
 */
 class DialogDismissListener implements DialogInterface.OnDismissListener {

    final ShowDialogClickListener owner;
    private final int value;

    DialogDismissListener(ShowDialogClickListener owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The overlay is added on every dismissal, whatever choice was made in the dialog.
        owner.layout.addOverlay(value);
        dialog.dismiss();
    }
}
