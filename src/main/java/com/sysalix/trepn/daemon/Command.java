package com.sysalix.trepn.daemon;

/**
 * An enum class that represents the different commands that can be sent to the profiler daemon.
 *
 */
public enum Command {
	/**
	 * Several commands share one wire code; see DaemonCommandFactory.createCommand.
	 */
	HANDSHAKE,
	GET_SYSTEM_PREFERENCES,
	START_LOGGING,
	STOP_LOGGING,
	ENABLE_CHARGING,
	DISABLE_CHARGING,
	ENABLE_CPU,
	DISABLE_CPU,
	CHANGE_CPU_GOVERNOR,
	ENABLE_CPU_MPDECISION,
	DISABLE_CPU_MPDECISION
}
