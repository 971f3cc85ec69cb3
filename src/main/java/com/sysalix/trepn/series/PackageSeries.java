package com.sysalix.trepn.series;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.SampleArray;

import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

public class PackageSeries extends RecordSeries {

	public PackageSeries(int id, String name, MetricType type, boolean persistent) {
		super(id, name, type, persistent);
	}

	/**
	 * Returns a set of all events during a particular period spaced out by a
	 * certain step.
	 *
	 * @param startPeriod
	 *            The start of the time period you wish to select over.
	 * @param endPeriod
	 *            The end of the time period you wish to select over.
	 * @param spacing
	 *            The total number of hops between each event.
	 * @return The set of selected events.
	 */
	public Set selectSpaced(long startPeriod, long endPeriod, long spacing) {
		// Bounds are inclusive, so equal start and end select entries stamped exactly then.
		if (endPeriod < startPeriod) {
			// These are invalid inputs, let's get out of <select>
			return null;
		}
		Set events = new TreeSet();
		// The read lock spans the whole scan, pairing with the write lock addEntry takes.
		lockRead();
		try {
		LinkedList entries = getLock();
		int step = 0;
		for (SampleArray point : (LinkedList<SampleArray>) entries) {
			long timestamp = point.getTimestamp();
			if ((timestamp < startPeriod) || (timestamp > endPeriod)) {
				continue;
			}
			// Spacing 1 keeps every in-range entry; spacing 0 throws ArithmeticException from the
			// modulo.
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
