/*
 * Orders AppStats alphabetically by label, ignoring case, with a null first argument placed last.
 * A null label throws.
 */
package com.sysalix.trepn.data.model;

import java.util.Comparator;

public class NameComparator implements Comparator {
    public int compareNames(AppStats o1, AppStats o2) {
        return o1 == null ? 1 : (o2 == null ? -1 : o1.getLabel().compareToIgnoreCase(o2.getLabel()));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareNames((AppStats) lhs, (AppStats) rhs);
    }
}
