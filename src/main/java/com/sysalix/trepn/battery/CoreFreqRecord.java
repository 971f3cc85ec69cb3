/*
 * Holds one core's frequency states, keyed by frequency, and the time they gained during the last
 * interval. ProcessCpuSampler fills a fresh record from time_in_state and then copies it into the
 * record it caches for that core.
 */
package com.sysalix.trepn.battery;

import java.util.HashMap;
import java.util.Iterator;

class CoreFreqRecord implements Iterable {
	final ProcessCpuSampler owner;

	private HashMap statesByFreq;

	private int totalTime;

	private double scratchValue;

	private int scratchCount;

	CoreFreqRecord(final ProcessCpuSampler _owner) {
		owner = _owner;
		statesByFreq = new HashMap();
		totalTime = 0;
		scratchValue = 0.0;
		scratchCount = 0;
	}

	private HashMap getStates() {
		return statesByFreq;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void addTime(final int time) {
		totalTime += time;
	}

	/**
	 * Takes rec's map by reference rather than copying it, so both records then hold the same
	 * states.
	 */
	public void copyFrom(final CoreFreqRecord rec) {
		statesByFreq = rec.getStates();
		totalTime = rec.getTotalTime();
	}

	public void addState(final FreqStateEntry state) {
		if (state != null) {
			// A repeated frequency replaces the earlier entry.
			statesByFreq.put(state.getFreq(), state);
		}
	}

	public FreqStateEntry getState(final int freq) {
		return (FreqStateEntry) statesByFreq.get(freq);
	}

	@Override
	public Iterator iterator() {
		return statesByFreq.values().iterator();
	}
}
