/*
 * Ranks AppStats by total activity (user plus system time plus I/O read plus write), highest first
 * with a null first argument last. AppStatsCache sorts its powerTop slots with it.
 */
package com.sysalix.trepn.data.model;

import java.util.Comparator;

public class TotalTimeComparator implements Comparator {
    public int compareTotalTime(AppStats o1, AppStats o2) {
        return o1 == null ? 1 : (o2 == null ? -1 : -Long.valueOf(o1.getTotalActivity()).compareTo(o2.getTotalActivity()));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareTotalTime((AppStats) lhs, (AppStats) rhs);
    }
}
