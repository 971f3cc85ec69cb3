/*
 * Carries one MetricSeries to a LegendSlidingDrawer, so the legend entry is added when the task
 * runs rather than when it is built. The GraphActivity is also kept in a package-visible field
 * that run does not read.
 */
package com.sysalix.trepn.userinterface.graph;

import com.sysalix.trepn.data.model.MetricSeries;

/**
 * A Runnable used to call addApplicationItem on the LegendSlidingDrawer class.
 */
class AddApplicationLegendItemTask implements Runnable {
    final GraphActivity activity;
    private final LegendSlidingDrawer drawer;
    private final MetricSeries series;

    AddApplicationLegendItemTask(GraphActivity activity, LegendSlidingDrawer drawer, MetricSeries series) {
        this.activity = activity;
        this.drawer = drawer;
        this.series = series;
    }

    @Override
    public void run() {
        // Holds the drawer and series so the call can be posted and run later.
        drawer.addApplicationItem(series);
    }
}
