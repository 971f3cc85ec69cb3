/*
 * Orders AppStats by latest power, highest first, placing a null first argument last;
 * AppStatsCache sorts its cpuTop slots with it.
 */
package com.sysalix.trepn.data.model;

import java.util.Comparator;

public class LastValueComparator implements Comparator {
    public int compareLastValue(AppStats o1, AppStats o2) {
        return o1 == null ? 1 : (o2 == null ? -1 : -Double.valueOf(o1.getLastPower()).compareTo(o2.getLastPower()));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareLastValue((AppStats) lhs, (AppStats) rhs);
    }
}
