/*
 * Bundles five statistics stores, each created on first access, so none of the getters returns
 * null. resetAll clears the stores in place rather than replacing them, which empties objects
 * handed out earlier too. setTimeStats is the only way to swap a store from outside. Within this
 * package, pending stats hold warm-up values and their averages, and event stats hold the current
 * task sample.
 */
package com.sysalix.trepn.statistics;

import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.SampleCache;
import com.sysalix.trepn.data.model.SampleCounters;
import com.sysalix.trepn.data.model.StatisticsRegistry;

public class StatsHolder {

    private StatisticsRegistry sensorStats;

    private StatisticsRegistry pendingStats;

    private AppStatsCache summaryStats;

    private SampleCache eventStats;

    private SampleCounters timeStats;

    public void resetAll() {
        // Each getter creates its store first if it is missing, so resetAll also works on a fresh
        // holder.
        this.getSensorStats().clearAll();
        this.getPendingStats().clearAll();
        this.getSummaryStats().clear();
        this.getEventStats().clear();
        this.getTimeStats().reset();
    }

    public void setTimeStats(final SampleCounters timeStats) {
        this.timeStats = timeStats;
    }

    public StatisticsRegistry getSensorStats() {
        if (this.sensorStats == null) {
            this.sensorStats = new StatisticsRegistry();
        }

        return this.sensorStats;
    }

    public StatisticsRegistry getPendingStats() {
        if (this.pendingStats == null) {
            this.pendingStats = new StatisticsRegistry();
        }

        return this.pendingStats;
    }

    public AppStatsCache getSummaryStats() {
        if (this.summaryStats == null) {
            this.summaryStats = new AppStatsCache();
        }

        return this.summaryStats;
    }

    public SampleCache getEventStats() {
        if (this.eventStats == null) {
            this.eventStats = new SampleCache();
        }

        return this.eventStats;
    }

    public SampleCounters getTimeStats() {
        if (this.timeStats == null) {
            this.timeStats = new SampleCounters();
        }

        return this.timeStats;
    }
}
