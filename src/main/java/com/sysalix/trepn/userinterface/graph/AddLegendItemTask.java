package com.sysalix.trepn.userinterface.graph;

import com.sysalix.trepn.data.model.MetricSeries;

/**
 * A Runnable used to call the addItem call on the LegendSlidingDrawer class.
 */
class AddLegendItemTask implements Runnable {
    final GraphActivity activity;
    private final LegendSlidingDrawer drawer;
    private final MetricSeries series;

    AddLegendItemTask(GraphActivity activity, LegendSlidingDrawer drawer, MetricSeries series) {
        this.activity = activity;
        this.drawer = drawer;
        this.series = series;
    }

    @Override
    public void run() {
        // addItem already skips duplicates, persistent series and a missing adapter, so posting
        // this twice adds nothing extra.
        drawer.addItem(series);
    }
}
