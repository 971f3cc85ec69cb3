/*
 * Collects one core's CpuTimeEntry rows keyed by frequency, along with their summed used time. It
 * also keeps the busy and total counters that CpuUsageSampler.sample saved from its previous read,
 * so the sampler can take deltas.
 */
package com.sysalix.trepn.battery;

import java.util.HashMap;
import java.util.Iterator;

class CpuTimeRecord implements Iterable {
	final CpuUsageSampler owner;

	private HashMap entriesByFreq;

	private long totalTime;

	private long lastBusy;

	private long lastTotal;

	CpuTimeRecord(CpuUsageSampler owner) {
		this.owner = owner;
		entriesByFreq = new HashMap();
		totalTime = 0;
		lastBusy = 0;
		lastTotal = 0;
	}

	final void setLastBusy(long busy) {
		lastBusy = busy;
	}

	final void setLastTotal(long total) {
		lastTotal = total;
	}

	private HashMap getEntries() {
		return entriesByFreq;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public CpuTimeEntry getEntry(final int freq) {
		return (CpuTimeEntry) entriesByFreq.get(freq);
	}

	public void addTotalTime(long time) {
		totalTime += time;
	}

	/**
	 * Shares rec's map instead of copying it and leaves lastBusy and lastTotal untouched, so the
	 * counters saved by the sampler survive this per-frequency update.
	 */
	public void copyFrom(final CpuTimeRecord rec) {
		entriesByFreq = rec.getEntries();
		totalTime = rec.getTotalTime();
	}

	public void addEntry(final CpuTimeEntry entry) {
		if (entry != null) {
			entriesByFreq.put(entry.getFreq(), entry);
		}
	}

	public long getLastBusy() {
		return lastBusy;
	}

	public long getLastTotal() {
		return lastTotal;
	}

	@Override
	public Iterator iterator() {
		return entriesByFreq.values().iterator();
	}
}
