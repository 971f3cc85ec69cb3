/*
 * Runs an overlay slot action, usually posted for later. For the fifth overlay id it toggles that
 * overlay and adds it to the layout directly. For any other id it opens a single overlay dialog,
 * using the layout's layoutEnabled flag to keep a second dialog from opening until the first is
 * dismissed.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.app.Activity;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

/**
 * Opens the single overlay dialog, or toggles the fifth overlay directly.
 */
 class DeferredDialogRunnable implements Runnable {
    final OverlayLayout layout;
    private final int value;
    private final OverlayBaseView overlay;

    DeferredDialogRunnable(OverlayLayout layout, int value, OverlayBaseView overlay) {
        this.layout = layout;
        this.value = value;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        // The fifth id is read from an integer resource, not hard-coded.
        if (value == layout.getResources().getInteger(R.integer.overlay_fifth_id)) {
            overlay.toggleEnabled();
            layout.addOverlay(value);
        } else {
            Activity activity = layout.getActivity();
            // Nothing opens if there is no activity or a dialog is already open.
            if (activity != null && !layout.layoutEnabled) {
                SingleOverlayDialog dialog = new SingleOverlayDialog(activity, value);
                // The flag is set before show, and the dismiss listener below is the only thing
                // here that clears it.
                layout.layoutEnabled = true;
                dialog.setOnDismissListener(new DialogDismissResetListener(this));
                dialog.show();
            }
        }
    }
}
