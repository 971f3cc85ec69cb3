/*
 * Holds the single NotificationHelper, created when this class is first loaded.
 */
package com.sysalix.trepn.notification;

class NotificationHolder {
	public static final NotificationHelper instance = new NotificationHelper();
}
