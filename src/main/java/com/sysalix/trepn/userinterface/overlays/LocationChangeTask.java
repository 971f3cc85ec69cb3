/*
 * Applies an overlay move on the manager's handler thread: it records the requested position as
 * the overlay's target, flags the location as changed, then broadcasts a LOCATION_CHANGED event
 * for the overlay's id. The manager receives that event and re-lays out the overlay, resolving
 * overlaps from the target.
 */
package com.sysalix.trepn.userinterface.overlays;

import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;

class LocationChangeTask implements Runnable {
    private final OverlayBaseView overlay;
    private final int posX;
    private final int posY;
    private final int overlayId;
    final OverlayManager manager;

    LocationChangeTask(OverlayManager manager, OverlayBaseView overlay, int posX, int posY,
            int overlayId) {
        super();
        this.manager = manager;
        this.overlay = overlay;
        this.posX = posX;
        this.posY = posY;
        this.overlayId = overlayId;
    }

    @Override
    public void run() {
        overlay.setTargetLocation(posX, posY);
        overlay.setLocationChanged(true);

        OverlayEventHub.getCallbacks().notifyCallbacks(
                new OverlayEvent(overlayId, OverlayAction.LOCATION_CHANGED));

    }

}
