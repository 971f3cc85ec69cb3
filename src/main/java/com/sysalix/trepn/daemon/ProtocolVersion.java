package com.sysalix.trepn.daemon;

/**
 * An enum class that represents the different versions of the daemon protocol.
 */
public enum ProtocolVersion {
	/**
	 * CURRENT is the default; only CURRENT can build handshake and battery-charging commands.
	 */
	CURRENT,
	OLD
}
