/*
 * Condition keys passed to the error monitor and UI error events.
 */
package com.sysalix.trepn.dialogs;

public enum PowerEvent {
	MEDIA_UNMOUNTED,
	MEDIA_FULL,
	EXIT_TO_MAIN,
	AC_CHARGER_CONNECTED,
	USB_CHARGER_CONNECTED,
	BATTERY_CHARGING,
}
