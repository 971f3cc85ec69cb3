package com.sysalix.trepn.daemon;

/**
 * An instance holder utility class. This uses lazy instantiation and is
 * thread safe.
 */
class ConnectionHolder {
	/**
	 * The constructor is package-private, so code outside this package cannot create a second
	 * connection.
	 */
	public static final DaemonConnection INSTANCE = new DaemonConnection();
}
