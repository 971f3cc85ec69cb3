/*
 * Holds one time_in_state row for a core in CpuUsageSampler: a frequency, the cumulative time read
 * for it, and the time gained since the previous read, which the sampler sets.
 */
package com.sysalix.trepn.battery;

class CpuTimeEntry implements Comparable {
	final CpuUsageSampler owner;

	private final int freq;

	private final int time;

	private int usedTime;

	public CpuTimeEntry(final CpuUsageSampler _owner,
						final int _freq,
						final int _time) {
		owner = _owner;
		freq = _freq;
		time = _time;
	}

	public int getFreq() {
		return freq;
	}

	/**
	 * Orders by frequency, lowest first; for example 300 against 600 gives -1. A null argument
	 * also gives -1.
	 */
	public int compareFreq(final CpuTimeEntry otherState) {
		int result = -1;
		if (otherState != null) {
			final int ourFreq = getFreq();
			final int theirFreq = otherState.getFreq();
			result = ((ourFreq >= theirFreq) ? (ourFreq == theirFreq ? 0 : 1)
					: -1);
		}
		return result;
	}

	public void setUsedTime(final int time) {
		usedTime = time;
	}

	public int getTime() {
		return time;
	}

	public int getUsedTime() {
		return usedTime;
	}

	@Override
	public int compareTo(Object otherState) {
		return compareFreq((CpuTimeEntry) otherState);
	}
}
