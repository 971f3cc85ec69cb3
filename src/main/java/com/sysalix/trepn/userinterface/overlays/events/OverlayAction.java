/*
 * Kinds of change or request an overlay event can carry.
 */
package com.sysalix.trepn.userinterface.overlays.events;

public enum OverlayAction {
	LOCATION_CHANGED,
	OPEN_PREFERENCES,
    ORIENTATION_CHANGED,
	PREFERENCES_CHANGED,
	FULL_SCREEN,
	WINDOWED,
	RESET
}
