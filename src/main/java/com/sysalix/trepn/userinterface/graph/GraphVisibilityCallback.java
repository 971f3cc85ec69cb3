/*
 * Passes legend show and hide events for a series index to the activity's graph view as
 * split-visibility changes.
 */
package com.sysalix.trepn.userinterface.graph;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * A callback which passes show/hide events on to the graph.
 */
class GraphVisibilityCallback implements VisibilityCallback {
    final GraphActivity activity;

    GraphVisibilityCallback(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onShow(int index) {
        activity.graphView.setSplitVisibility(index, true);
        // Only showing posts an invalidate, so a shown series appears at once; onHide just clears
        // the flag and the change appears on the graph's next redraw.
        activity.graphView.postInvalidate();
    }

    @Override
    public void onHide(int index) {
        activity.graphView.setSplitVisibility(index, false);
    }

}
