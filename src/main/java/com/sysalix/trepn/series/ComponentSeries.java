package com.sysalix.trepn.series;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProcessInfoList;

import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

public class ComponentSeries extends RecordSeries {

	public ComponentSeries(int id, String name, MetricType type, boolean persistent) {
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
		// Results come back in natural order; entries that compare equal collapse to one.
		Set events = new TreeSet();
		lockRead();
		try {
		LinkedList entries = getLock();
		int step = 0;
		for (ProcessInfoList point : (LinkedList<ProcessInfoList>) entries) {
			long timestamp = point.getTimestamp();
			if ((timestamp < startPeriod) || (timestamp > endPeriod)) {
				continue;
			}
			// step counts in-range entries only: with spacing 2, the 1st, 3rd and 5th in-range
			// entries are kept.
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
