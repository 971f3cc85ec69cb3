/*
 * Queues a CHANGE_CPU_GOVERNOR command whose parameters are the CPU number, then the governor's
 * code; for example, CPU 1 set to PERFORMANCE sends {1, 1}.
 */
package com.sysalix.trepn.cpu;

import com.sysalix.trepn.daemon.Command;

class GovernorRequest extends CpuRequest {
	private final GovernorMode governor;

	GovernorRequest(CpuManager manager, int cpu, GovernorMode governor) {
		super(manager, Command.CHANGE_CPU_GOVERNOR, cpu);
		this.governor = governor;
	}

	public GovernorMode getGovernor() {
		return governor;
	}

	@Override
	public int[] getParams() {
		return new int[] { getValue(), getGovernor().getValue() };
	}

}
