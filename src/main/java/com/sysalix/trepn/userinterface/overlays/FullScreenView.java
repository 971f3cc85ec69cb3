/*
 * Links layout to OverlayManager. The view is its own Runnable: onSizeChanged posts it after a
 * real size change. run calls refreshOverlays(true) only while the manager reports its overlays
 * shown.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.view.View;

/**
 * Invisible view that fills the screen. OverlayManager reads its laid-out size as the usable
 * screen area, and a later change of that size (a rotation) refits the shown overlays.
 */
class FullScreenView extends View implements Runnable {

    private final OverlayManager manager;

    FullScreenView(OverlayManager manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) only provides the size. The refit is posted so the
        // windows are not moved during this layout pass.
        if (oldw > 0 && oldh > 0) {
            // Several size changes before the queue runs post this same object each time, so run
            // may execute more than once.
            post(this);
        }
    }

    /**
     * Lays the shown overlays out again against the new screen size. Nothing is done while the
     * overlays are hidden; they pick up the size when they are shown again.
     */
    @Override
    public void run() {
        if (manager.isOverlaysShown()) {
            manager.refreshOverlays(true);
        }
    }
}
