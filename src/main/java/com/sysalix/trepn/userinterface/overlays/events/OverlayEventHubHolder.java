/*
 * Holds the lazily initialised single OverlayEventHub instance.
 */
package com.sysalix.trepn.userinterface.overlays.events;

class OverlayEventHubHolder {
	public static final OverlayEventHub INSTANCE = new OverlayEventHub();
}
