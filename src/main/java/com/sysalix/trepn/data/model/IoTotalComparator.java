/*
 * Orders AppStats by combined I/O read and write, largest first, placing a null first argument
 * last; AppStatsCache sorts its ioTop slots with it.
 */
package com.sysalix.trepn.data.model;

import java.util.Comparator;

public class IoTotalComparator implements Comparator {
    public int compareIoTotal(AppStats o1, AppStats o2) {
        return o1 == null ? 1 : (o2 == null ? -1 : -Long.valueOf(o1.getIoTotal()).compareTo(o2.getIoTotal()));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareIoTotal((AppStats) lhs, (AppStats) rhs);
    }
}
