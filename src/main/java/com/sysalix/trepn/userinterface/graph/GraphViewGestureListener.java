/*
 * Handles taps on a graph view: a double tap in the left margin cycles the y-axis type, and a
 * single tap looks for an application-state sample near the tap to show in the dataline popup. The
 * tap's screen position is turned into a time and a value, each given a tolerance band taken from
 * fraction resources, and the first spanning sample inside both bands opens the popup and turns
 * off live mode.
 */
package com.sysalix.trepn.userinterface.graph;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.TimedEvent;

class GraphViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    final GraphView graphView;

    GraphViewGestureListener(GraphView view) {
        this.graphView = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (graphView.isInLeftMargin(e.getX())) {
            graphView.cycleYAxisType();
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Split views handle taps only for the application-state sensor. Taps on other split
        // views are consumed without action.
        if (this.graphView instanceof SplitGraphView
            && ((SplitGraphView) this.graphView).getSensorId() != graphView.getResources()
                    .getInteger(R.integer.sensor_application_state)) {
            return true;
        }

        // No popup is possible without the application-state series, so the tap is consumed and
        // nothing else happens.
        MetricSeries appSeries =
                ProfilingManager
                        .getInstance()
                        .getStatisticsCache().getSensorLine(
                                graphView.getContext().getResources()
                                        .getInteger(R.integer.sensor_application_state));
        if (appSeries == null) {
            return true;
        }
        // In the merged view, a series reporting isHidden() false ends the tap here.
        if (!appSeries.isHidden() &&
            graphView.getGraphViewType() == GraphViewType.MERGED_VIEW) {
            return true;
        }

        long minTime = MetricType.TIME.getCurrentMin();
        long maxTime = MetricType.TIME.getCurrentMax();
        // Example: window 10000 to 20000, graph width 500, start x 50 and tap at x 300 give 10000
        // + 250 * 10000 / 500 = 15000.
        float tapTime =
                ((e.getX() - this.graphView.getStartPoint().x) * (float) (maxTime - minTime))
                        / this.graphView.getGraphWidth()
                        + minTime;
        // The band is a resource fraction of the window width on each side of the tap time; a
        // fraction of 0.02 on a 10000 window gives plus or minus 200.
        float timeMinThreshold =
                tapTime - (maxTime - minTime)
                        * graphView.getContext().getResources()
                                .getFraction(R.dimen.graph_dataline_tap_timestamp_bounding, 1, 1);
        float timeMaxThreshold =
                tapTime + ((maxTime - minTime))
                        * graphView.getContext().getResources()
                                .getFraction(R.dimen.graph_dataline_tap_timestamp_bounding, 1, 1);

        long maxY = this.graphView.getYAxisMax(MetricType.APPLICATION_STATE);
        // Converts the tap height into an application-state value, measured up from endPoint.y
        // against the current axis maximum.
        float tapY =
                (this.graphView.getEndPoint().y - e.getY()) * maxY
                        / this.graphView.getGraphHeight();
        float minYThreshold =
                tapY
                        - (maxY * graphView.getContext().getResources()
                                .getFraction(R.dimen.graph_dataline_tap_value_bounding, 1, 1));
        float maxYThreshold =
                tapY
                        + (maxY * graphView.getContext().getResources()
                                .getFraction(R.dimen.graph_dataline_tap_value_bounding, 1, 1));

        // The read lock is held while the series is walked and released once the loop ends,
        // including after break.
        appSeries.lockRead();
        for (TimedEvent event : (Iterable<TimedEvent>) appSeries) {
            long timestamp = event.getTimestamp();
            // Only spanning events are considered, and each of them is cast to TaskSample to reach
            // its task.
            if (event.isSpanning()) {
                if (timestamp >= timeMinThreshold &&
                    timestamp <= timeMaxThreshold) {
                    TaskInfo info = ((TaskSample) event).getTask();
                    if (info == null) {
                        continue;
                    }
                    // The task's uid is the value compared with the tap, and it is also what the
                    // popup shows.
                    int appState = info.getUid();
                    if (appState >= minYThreshold && appState <= maxYThreshold) {
                        // Live mode is turned off so the data under the popup stays still;
                        // PopupTouchListener may turn it back on.
                        ProfilingManager.getInstance()
                                .setLiveMode(false);
                        this.graphView.getDatalinePopupManager().show(appState,
                                info.getName(), (int) e.getX(), (int) e.getRawY());
                        break;
                    }
                }
            }
        }
        appSeries.unlockRead();
        return true;
    }

}
