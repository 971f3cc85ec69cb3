/*
 * Queues switching one CPU on or off; the daemon receives the CPU number, then 1 to enable or 0 to
 * disable.
 */
package com.sysalix.trepn.cpu;

import com.sysalix.trepn.daemon.Command;

class CpuOnlineRequest extends CpuRequest {
	CpuOnlineRequest(CpuManager manager, int cpu, boolean enabled) {
		super(manager, enabled ? Command.ENABLE_CPU : Command.DISABLE_CPU, cpu);
	}

	@Override
	public int[] getParams() {
		return new int[] { getValue(),
				getType() == Command.ENABLE_CPU ? 1 : 0 };
	}
}
