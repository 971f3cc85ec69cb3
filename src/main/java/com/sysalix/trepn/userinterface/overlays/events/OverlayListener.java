/*
 * Marker type for callbacks registered on the overlay event hub.
 */
package com.sysalix.trepn.userinterface.overlays.events;

import com.sysalix.trepn.utilities.callback.Callback;

public interface OverlayListener extends Callback {
}
