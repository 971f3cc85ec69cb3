/*
 * A line-graph overlay that plots relative power savings between two configured sensors over time.
 * bindDataPoint puts incoming points in one FIFO queue per sensor and pairs them in arrival order.
 * Each pair becomes a whole-percent RangedEvent that is handed to the base graph under a new
 * PowerSavingsSensor, and positive results are also recorded in a StatsHolder. onDraw draws the
 * title, both axes, the series stored under line id -2 and the average of its positive points. The
 * graph area is fixed as fractions of the view size.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.battery.PowerSavingsSensor;
import com.sysalix.trepn.battery.Sensor;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Queue;

public class PowerSavingsGraphOverlay extends GraphOverlay {

    /**
     * Raw queues holding TimedEvents. Points are paired by arrival order, not by timestamp, so a
     * sensor that reports more often builds up unmatched points here.
     */
    private final Queue firstPointQueue = new LinkedList();
    private final Queue secondPointQueue = new LinkedList();
    /**
     * Receives only savings above zero, from bindDataPoint.
     */
    private StatsHolder dataSampler = new StatsHolder();

    public PowerSavingsGraphOverlay(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public PowerSavingsGraphOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerSavingsGraphOverlay(Context context) {
        super(context);
    }

    public PowerSavingsGraphOverlay(int overlayId, Context context,
            AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public PowerSavingsGraphOverlay(int overlayId, Context context, AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public PowerSavingsGraphOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }

    // Savings of the lower value relative to the higher one, in whole percent.
    private TimedEvent computeSavings(TimedEvent firstValue, TimedEvent secondValue) {
        // Stays null when either input is null.
        RangedEvent savings = null;
        if (firstValue != null && secondValue != null) {
            int firstPoint = firstValue.getDisplayValue();
            int secondPoint = secondValue.getDisplayValue();
            int min = firstPoint > secondPoint ? secondPoint : firstPoint;
            int max = firstPoint > secondPoint ? firstPoint : secondPoint;

            float percent = 0.0f;
            // If either reading is zero or negative, the savings stay 0.
            if (min > 0 && max > 0) {
                percent = (float)(max - min) / max;
            }

            // The cast truncates rather than rounds: 300 and 199 give 0.3367, stored as 33. The
            // timestamp comes from the first value.
            savings = new RangedEvent(firstValue.getTimestamp(), (int) (percent * 100));
        }
        return savings;
    }

    private void drawYAxisLabels(Canvas canvas) {
        Paint yAxisLabelPaint = new Paint();
        yAxisLabelPaint.setColor(Color.GREEN);
        yAxisLabelPaint.setTextSize(0.1f);
        yAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        yAxisLabelPaint.setTextScaleX(getTextScale());
        yAxisLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        yAxisLabelPaint.setAntiAlias(true);

        DecimalFormat format = new DecimalFormat();
        // Fixing both limits to 2 always prints two decimals, for example 25.00.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        float average = 0f;
        if (getOverlayDataManager().hasSensorLine(-2)) {
            MetricSeries series = getOverlayDataManager().getSensorLine(-2);
            // Points at zero or below are skipped, so they do not pull the average down. For
            // example, 0, 20 and 30 average to 25.00%.
            long totalSavings = 0;
            long totalNumPoints = 0;
            // The read lock is held for the whole walk over the series and released after the
            // loop.
            series.lockRead();
            for (TimedEvent point : (Iterable<TimedEvent>) series) {
                if (point.getDisplayValue() > 0) {
                    totalSavings += point.getDisplayValue();
                    totalNumPoints++;
                }
            }
            series.unlockRead();
            // With no positive points the average stays 0 and prints as 0.00%.
            if (totalNumPoints > 0) {
                average = totalSavings / (float)totalNumPoints;
            }
        }

        drawTextAt(canvas, format.format(average) + "%", 0.84999996f, 0.25f, yAxisLabelPaint);
    }

    private void drawCurrentSavings(Canvas canvas) {
        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        int seriesColor = view.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));
        // Preview draws a placeholder series instead of live data. Otherwise nothing is drawn
        // until line -2 exists.
        if (isPreview()) {
            drawPlaceholderSeries(canvas, seriesColor, true);
        } else if (getOverlayDataManager().hasSensorLine(-2)) {
            MetricSeries popSeries = getOverlayDataManager().getSensorLine(-2);
            drawSeriesPath(canvas, popSeries, seriesColor, false, true);
        }
    }

    @Override
    protected float getGraphHeight() {
        // Fixed geometry: the graph spans y from 0.9 up to 0.15 and x from 0.10 to 0.95 of the
        // view, returned in pixels like the base graph's.
        return 0.75f * getHeight();
    }

    @Override
    protected PointF getGraphOrigin() {
        // Cached on first use from the view size at that moment. A later size change does not
        // update it.
        if (graphOrigin == null) {
            graphOrigin = new PointF(0.10f * getWidth(), 0.9f * getHeight());
        }
        return graphOrigin;
    }

    @Override
    protected float getGraphWidth() {
        // Together with the 0.10 origin offset, this puts the right edge of the graph at 0.95 of
        // the view width.
        return 0.84999996f * getWidth();
    }

    @Override
    public void bindDataPoint(Sensor sensor, TimedEvent point) {
        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        int firstDataPointId = view.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point),
                -1);
        int secondDataPointId = view.getInt(getResources().getString(R.string.preferences_saved_overlay_second_data_point),
                -1);

        // A sensor that matches both saved ids is added to both queues and paired with itself,
        // giving 0 savings.
        if (sensor.getId() == firstDataPointId) {
            firstPointQueue.add(point);
        }

        if (sensor.getId() == secondDataPointId) {
            secondPointQueue.add(point);
        }

        // Drains every complete pair. For example, with 3 first points and 1 second point, one
        // pair is made and 2 first points wait.
        while (!firstPointQueue.isEmpty() && !secondPointQueue.isEmpty()) {
            TimedEvent firstPoint = (TimedEvent)firstPointQueue.poll();
            TimedEvent secondPoint = (TimedEvent)secondPointQueue.poll();
            TimedEvent savings = computeSavings(firstPoint, secondPoint);
            Sensor computedSensor = new PowerSavingsSensor();
            super.bindDataPoint(computedSensor, savings);
            // Only savings above zero go to the sampler, although every pair is still plotted.
            if (savings.getDisplayValue() > 0) {
                dataSampler.getSensorStats().recordEvent(computedSensor, savings);
            }
        }
    }

    @Override
    public void drawTitle(Canvas canvas) {
        Paint titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(0.07f);
        titlePaint.setTextScaleX(getTextScale());
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);

        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        String title = view.getString(getResources().getString(
                R.string.preferences_saved_overlay_title), "");
        // 0.525 is the middle of the graph's x span: (0.10 + 0.95) / 2.
        drawTextAt(canvas, title, 0.525f, 0.075f, titlePaint);

        Paint subTitlePaint = new Paint();
        subTitlePaint.setColor(Color.WHITE);
        subTitlePaint.setTextSize(0.06f);
        subTitlePaint.setTextScaleX(getTextScale());
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        subTitlePaint.setAntiAlias(true);

        String type = "Relative Power Savings";
        drawTextAt(canvas, type, 0.525f, 0.15f, subTitlePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order sets layering: background, title, axes, series, average label, then the
        // hint on top.
        drawBackground(canvas);
        if (!isMinimized()) {
            drawTitle(canvas);
            drawAxisX(canvas);
            drawAxisY(canvas);
            drawCurrentSavings(canvas);
            drawYAxisLabels(canvas);
            if (isPressedOnce()) {
                drawTapToEditHint(canvas);
            }
        }
    }
}
