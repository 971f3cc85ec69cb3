/*
 * Adds a split graph view for each non-persistent series that has none yet. The series list is
 * copied and sorted, and each new view takes the layout's display settings, is recorded in
 * graphViews and graphViewsById, and is attached to the split container when that container
 * exists.
 */
package com.sysalix.trepn.userinterface.graph;

import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SplitGraphPopulator implements Runnable {

    final SplitGraphLayout layout;

    SplitGraphPopulator(SplitGraphLayout layout) {
        this.layout = layout;
    }

    public void run() {
        // Works on a copy, so sorting does not reorder the cache's own list.
        List<MetricSeries> sensors =
                new ArrayList<MetricSeries>(ProfilingManager.getInstance()
                        .getStatisticsCache().getSensorLineList());
        Collections.sort(sensors);
        for (MetricSeries sensor : sensors) {
            int sensorId = sensor.getSeriesId();
            if (!sensor.isPersistent()) {
                // The id map prevents duplicates, so running again adds only series that are new
                // since the last run.
                if (layout.graphViewsById.get(sensorId) == null) {
                    LinearLayout split = (LinearLayout) layout
                            .findViewById(R.id.split_graph_container);
                    SplitGraphView graphView = layout.createGraphView(sensor.getName());
                    graphView.setSensorId(sensor.getSeriesId());
                    graphView.setShowApplications(layout.showApplications);
                    graphView.setBackgroundColor(layout.backgroundColor);
                    graphView.setTextColor(layout.textColor);
                    graphView.setColorDesignator(layout.colorDesignator);
                    graphView.setFillGraph(layout.fillGraph);
                    graphView.setDataType(layout.dataType);
                    layout.graphViews.add(graphView);
                    layout.graphViewsById.put(sensorId, graphView);

                    // Without the container the view is still recorded in both collections but is
                    // not attached or laid out.
                    if (split != null) {
                        split.addView(graphView.getParentView());
                        layout.requestLayout();
                    }
                }
            }
        }
    }

}
