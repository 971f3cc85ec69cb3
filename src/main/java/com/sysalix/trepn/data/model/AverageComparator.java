/*
 * Orders AppStats by average power from highest to lowest, placing a null first argument after the
 * other so Arrays.sort pushes empty slots to the end.
 */
package com.sysalix.trepn.data.model;

import java.util.Comparator;

public class AverageComparator implements Comparator {
    public int compareAverage(AppStats o1, AppStats o2) {
        return o1 == null ? 1 : (o2 == null ? -1 : -Double.valueOf(o1.getAveragePower()).compareTo(o2.getAveragePower()));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareAverage((AppStats) lhs, (AppStats) rhs);
    }
}
