/*
 * Holds one time_in_state row for ProcessCpuSampler: the frequency, the cumulative time read, and
 * the time gained since the cached reading. computeCpuLoad sets that used time only when the core
 * had a cached reading; otherwise it stays 0.
 */
package com.sysalix.trepn.battery;

class FreqStateEntry implements Comparable {
	final ProcessCpuSampler owner;

	private final int freq;

	private final int time;

	private int usedTime;

	public FreqStateEntry(ProcessCpuSampler owner,
						  final int _freq,
						  final int _time) {
		this.owner = owner;
		freq = _freq;
		time = _time;
	}

	public int getFreq() {
		return freq;
	}

	/**
	 * Orders by frequency, lowest first. Equal frequencies give 0, and a null argument gives -1.
	 */
	public int compareFreq(final FreqStateEntry otherState) {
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
		return compareFreq((FreqStateEntry) otherState);
	}
}
