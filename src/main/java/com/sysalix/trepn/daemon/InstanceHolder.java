package com.sysalix.trepn.daemon;

/**
 * An instance holder utility class. This uses lazy instantiation and is
 * thread safe.
 */
class InstanceHolder {
	/**
	 * Shared by every caller, so request IDs keep increasing across all commands built.
	 */
	public static final DaemonCommandFactory INSTANCE = new DaemonCommandFactory();
}
