/*
 * Base of the queued daemon commands: a Command plus one int, sent by default as the only
 * parameter, while subclasses add a flag or code after it.
 */
package com.sysalix.trepn.cpu;

import com.sysalix.trepn.daemon.Command;

abstract class CpuRequest {
	private final Command type;
	private final int value;

	public CpuRequest(CpuManager manager, Command type, int value) {
		this.type = type;
		this.value = value;
	}

	public int[] getParams() {
		return new int[] { value };
	}

	public Command getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
