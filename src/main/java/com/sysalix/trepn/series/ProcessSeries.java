package com.sysalix.trepn.series;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;

import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

public class ProcessSeries extends RecordSeries {

	public ProcessSeries(int id, String name, MetricType type, boolean persistent) {
		super(id, name, type, persistent);
	}

	/**
	 * Returns every spacing-th entry within the period, or null if the period
	 * is inverted.
	 */
	public Set selectSpaced(long startPeriod, long endPeriod, long spacing) {
		if (endPeriod < startPeriod) {
			// These are invalid inputs, let's get out of <select>
			return null;
		}
		// The TreeSet orders results by natural ordering and keeps only one of any entries that
		// compare equal.
		Set events = new TreeSet();
		lockRead();
		try {
		LinkedList entries = getLock();
		int step = 0;
		for (RangedEvent point : (LinkedList<RangedEvent>) entries) {
			long timestamp = point.getTimestamp();
			if ((timestamp < startPeriod) || (timestamp > endPeriod)) {
				continue;
			}
			// Only in-range entries advance step, so the first is always kept; spacing 3 over five
			// keeps the 1st and 4th.
			if ((step++ % spacing) == 0) {
				if (point != null) {
					events.add(point);
				}
			}
		}
		} finally {
			unlockRead();
		}
		return events;
	}
}
