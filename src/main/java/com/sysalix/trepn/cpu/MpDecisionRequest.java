/*
 * Queues the enable or disable mpdecision command using value -1 in place of a CPU number, so the
 * parameters are {-1, 1} to enable and {-1, 0} to disable.
 */
package com.sysalix.trepn.cpu;

import com.sysalix.trepn.daemon.Command;

class MpDecisionRequest extends CpuRequest {
	MpDecisionRequest(CpuManager manager, boolean enabled) {
		super(manager, enabled ? Command.ENABLE_CPU_MPDECISION
				: Command.DISABLE_CPU_MPDECISION, -1);
	}

	@Override
	public int[] getParams() {
		return new int[] { getValue(),
				getType() == Command.ENABLE_CPU_MPDECISION ? 1 : 0 };
	}
}
