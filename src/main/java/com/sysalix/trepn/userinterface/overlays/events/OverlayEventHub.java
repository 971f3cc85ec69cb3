/*
 * Single shared callback registry for overlay events, reached through getCallbacks.
 */
package com.sysalix.trepn.userinterface.overlays.events;

import com.sysalix.trepn.utilities.callback.CallbackRegistry;

/**
 * The package-private constructor limits creation to this package, where the holder builds the one
 * instance.
 */
public class OverlayEventHub extends CallbackRegistry {
    
    OverlayEventHub() {
    }
    
    public static OverlayEventHub getCallbacks() {
		return OverlayEventHubHolder.INSTANCE;
    }
}
