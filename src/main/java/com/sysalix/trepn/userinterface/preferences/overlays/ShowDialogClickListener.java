/*
 * On click, opens a single overlay dialog for the stored overlay id. When that dialog is
 * dismissed, the overlay is added to the layout.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;

/**
 * Show dialog listener.
 */
 class ShowDialogClickListener implements View.OnClickListener {
    final OverlayLayout layout;
    private final int value;

    ShowDialogClickListener(OverlayLayout layout, int value) {
        this.layout = layout;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        // Unlike the deferred runnable, this path has no layoutEnabled guard, so repeated clicks
        // can open more than one dialog.
        SingleOverlayDialog dialog = new SingleOverlayDialog(layout.getContext(), value);
        // The listener is attached before show, so it is in place for any dismissal.
        dialog.setOnDismissListener(new DialogDismissListener(this, value));
        dialog.show();
    }
}
