/*
 * Sort modes for the usage list, each with a header label, a comparator and a sort direction.
 */
package com.sysalix.trepn.userinterface.appusage;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.AverageComparator;
import com.sysalix.trepn.data.model.LastValueComparator;
import com.sysalix.trepn.data.model.NameComparator;
import com.sysalix.trepn.data.model.TotalTimeComparator;

import java.util.Comparator;

public enum SortMode {
    CPU_APPLICATION("APPLICATION", new NameComparator()),
    CPU_USAGE("CPU%", new AverageComparator()),
    NETWORK_APPLICATION("APPLICATION", new NameComparator()),
    NETWORK_USAGE("KB", new TotalTimeComparator());

    private final String label;
    private final Comparator comparator;
    /**
     * Mutable state on an enum constant, so it is shared by every screen and listener that uses
     * the mode; onCreate resets it.
     */
    private boolean descending;
    private Comparator defaultComparator;
    private Comparator alternateComparator;

    private SortMode(String label, Comparator comparator) {
        // Each constant creates its own pair, but only CPU_USAGE reads them.
        this.defaultComparator = new LastValueComparator();
        this.alternateComparator = new AverageComparator();
        this.label = label;
        this.comparator = comparator;
        this.descending = false;
    }

    public String getLabel() {
        return this.label;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    /**
     * CPU_USAGE ignores its constructor comparator and picks the average or last-value comparator
     * from the preference on each call, so a changed setting applies at the next sort. Other modes
     * return their own comparator.
     */
    public Comparator getComparator() {
        return this == CPU_USAGE?(AppPreferences.getInstance().isShowAveragePerAppCpu(TrepnService.getContext())?this.alternateComparator:this.defaultComparator):this.comparator;
    }

    public void toggleDirection() {
        this.descending = !this.descending;
    }

    public boolean isDescending() {
        return this.descending;
    }
}
