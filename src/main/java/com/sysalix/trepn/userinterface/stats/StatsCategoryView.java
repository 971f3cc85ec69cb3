/*
 * Renders the statistics of one metric as a vertical list: a header row first, then one row per
 * sensor. Rows are keyed by an int, and updateItem is the only way rows are added or refreshed.
 * The first call for a key inflates and appends a row, and later calls rewrite that row's values
 * in place. The header captions are chosen once, from the session state at construction. Each row
 * fill reads the state again, so the captions and the values can disagree if the state changes
 * later.
 */
package com.sysalix.trepn.userinterface.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.SessionState;

import java.text.DecimalFormat;
import java.util.HashMap;

class StatsCategoryView extends LinearLayout {

    private MetricType metric;
    /**
     * Maps each int key (autoboxed) to its inflated row view, so a repeated key reuses its row
     * instead of appending another.
     */
    private final HashMap itemViews = new HashMap();
    final SystemStatsView statsView;

    public StatsCategoryView(SystemStatsView view, Context context, MetricType metric) {
        super(context);
        this.statsView = view;
        setMetric(metric);
    }

    /**
     * The label column is set only here, at creation. Later refreshes through fillItemValues
     * change just the two value columns.
     */
    private View createItemView(SensorStatistics stats) {
        LayoutInflater inflater = (LayoutInflater) this.statsView.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent; its layout params are supplied when updateItem
        // adds it to this view.
        View view = inflater.inflate(R.layout.stats_item, null);

        TextView label = (TextView) view.findViewById(R.id.column1);
        label.setText(stats.getSensorName());

        fillItemValues(view, stats);

        return view;
    }

    /**
     * In ANALYZING the caption pair is average/total, otherwise instantaneous/average, matching
     * the columns fillItemValues writes.
     */
    private void addHeader() {
        LayoutInflater inflater = (LayoutInflater) this.statsView.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.stats_category, null);

        TextView label = (TextView) view.findViewById(R.id.column1);
        label.setText(this.metric.getName());

        TextView recentDataLabel = (TextView) view.findViewById(R.id.column2);
        TextView averageDataLabel = (TextView) view.findViewById(R.id.column3);

        ProfilingManager manager = ProfilingManager.getInstance();
        ProfileSession session = manager.getProfileData();
        SessionState state = session.getState();

        if (state == SessionState.ANALYZING) {
            recentDataLabel.setText(getResources().getString(R.string.stats_average));
            averageDataLabel.setText(getResources().getString(R.string.stats_total));
        } else {
            recentDataLabel.setText(getResources().getString(R.string.stats_instantaneous));
            averageDataLabel.setText(getResources().getString(R.string.stats_average));
        }

        addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reads the session state on every call, so one row can switch between the analysis layout and
     * the live layout between refreshes.
     */
    private void fillItemValues(View view, SensorStatistics stats) {
        ProfilingManager manager = ProfilingManager.getInstance();
        ProfileSession session = manager.getProfileData();
        SessionState state = session.getState();

        if (state == SessionState.ANALYZING) {
            TextView averageData = (TextView) view.findViewById(R.id.column2);

            // Every value is shown with exactly two fraction digits.
            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);

            // Raw values are divided by the metric scale before formatting; for example an average
            // of 1234.5 with a scale of 1000 is shown as "1.23" followed by the short unit suffix.
            double average = stats.getAverage() / this.metric.getScale();

            // Each column is written only if the inflated layout actually contains that view id.
            if (averageData != null) {
                averageData.setText(df.format(average) + this.metric.getShortUnitSuffix());
            }

            TextView estimatedEnergy = (TextView) view.findViewById(R.id.column3);

            // An energy estimate is shown only for POWER and CURRENT, using the per-hour unit
            // suffix; every other metric gets the not-applicable string.
            if (this.metric == MetricType.POWER || this.metric == MetricType.CURRENT) {
                double estimate = stats.getEstimatedEnergy() / this.metric.getScale();

                if (estimatedEnergy != null) {
                    estimatedEnergy.setText(df.format(estimate) + this.metric.getHourShortUnitSuffix());
                }
            } else {
                if (estimatedEnergy != null) {
                    estimatedEnergy.setText(this.statsView.context.getResources().getString(
                            R.string.stats_not_applicable));
                }
            }
        } else {
            // Outside analysis, column 2 is the most recent sample and column 3 the running
            // average, both scaled the same way.
            TextView recentData = (TextView) view.findViewById(R.id.column2);

            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);

            double recent = stats.getRecentValue() / this.metric.getScale();

            if (recentData != null) {
                recentData.setText(df.format(recent) + this.metric.getShortUnitSuffix());
            }

            TextView averageData = (TextView) view.findViewById(R.id.column3);

            double average = stats.getAverage() / this.metric.getScale();

            if (averageData != null) {
                averageData.setText(df.format(average) + this.metric.getShortUnitSuffix());
            }
        }
    }

    /**
     * Fixes the metric before addHeader runs, because the header reads the metric's name.
     */
    private void setMetric(MetricType metric) {
        this.metric = metric;

        setOrientation(LinearLayout.VERTICAL);

        addHeader();
    }

    /**
     * A null stats argument is ignored, so no row is created or changed for that key.
     */
    public void updateItem(int lock, SensorStatistics stats) {
        if (stats != null) {
            if (this.itemViews.containsKey(lock)) {
                View existingView = (View) this.itemViews.get(lock);
                fillItemValues(existingView, stats);
            } else {
                View newView = createItemView(stats);
                this.itemViews.put(lock, newView);
                addView(newView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

}
