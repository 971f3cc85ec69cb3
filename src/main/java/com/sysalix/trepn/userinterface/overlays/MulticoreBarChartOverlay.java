/*
 * Draws a bar chart with one bar per enabled CPU core, showing either load or frequency depending
 * on a per-overlay show-value preference. getDataPoints rebuilds the eight sensor ids on every
 * call, and bindDataPoint, drawBars and drawSensorLegends all consult it, so flipping the
 * preference changes what is stored and drawn at once. bindDataPoint keeps the latest scaled
 * reading per sensor in valuesBySensor and the running peak in maxValue. drawBars divides each
 * reading by that peak to get a bar height. Bars and legends skip the same null or disabled
 * sensors and advance a shared slot index, so each label sits centred under its bar.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;

import java.util.concurrent.ConcurrentHashMap;

public class MulticoreBarChartOverlay extends BarChartOverlay {

    /***********************************************************************
     * Attributes
     *********************************************************************
     */
    private static final String TAG =
        MulticoreBarChartOverlay.class.getSimpleName();

    /**
     * Latest reading per sensor id, already divided by the metric's scale in bindDataPoint. Keys
     * are boxed int ids from getDataPoints and values are boxed Integers; drawBars reads them with
     * a cast and treats a missing key as 0. Entries are only put, never removed, so a sensor that
     * stops reporting keeps its last value.
     */
    private ConcurrentHashMap valuesBySensor = new ConcurrentHashMap();
    /**
     * Largest scaled value bound so far across all cores. It only rises while the shown set stays
     * the same, so bars stay relative to the highest value seen, and restarts when the set changes.
     */
    private long maxValue = 0;
    /** First sensor id of the set that maxValue was gathered from. */
    private Integer maxValueFirstSensor = null;

    /***********************************************************************
     * Constructors
     *********************************************************************
     */
    public MulticoreBarChartOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }

    public MulticoreBarChartOverlay(int overlayId, Context context,
            AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public MulticoreBarChartOverlay(int overlayId, Context context,
            AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public MulticoreBarChartOverlay(Context context) {
        super(context);
    }

    public MulticoreBarChartOverlay(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public MulticoreBarChartOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Linear scan of the current id list. Because getDataPoints rereads the preference, the answer
     * for a given id switches between the load and frequency sets when the show-value setting
     * changes.
     */
    @Override public boolean isDataPointEnabled(int sensorId) {
        boolean enabled = false;
        int dataPoints[] = getDataPoints();
        for (int i = 0; i < dataPoints.length; i++) {
            if (sensorId == dataPoints[i]) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    /**
     * Reads the show-value flag from the SharedPreferences file named after this overlay's id,
     * falling back to the boolean resource default. True yields the eight CPU load ids and false
     * the eight frequency ids, both in core order 0 to 7; drawBars depends on core 0 and core 4
     * coming before the other cores of their group. A new array is built on every call.
     */
    @Override public int[] getDataPoints() {
        SharedPreferences sharedPreferences = getContext().
            getSharedPreferences(Integer.toString(getOverlayId()),
                    Context.MODE_PRIVATE);

        int[] sensors;
        String showLoad = getResources().getString(
                R.string.preferences_saved_overlay_show_value);
        boolean defaultShowLoad = getResources().getBoolean(
                R.bool.preferences_overlay_default_show_value);

        if(sharedPreferences.getBoolean(showLoad, defaultShowLoad)) {
            sensors = new int[] { getResources().
                        getInteger(R.integer.sensor_cpu_0_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_1_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_2_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_3_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_4_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_5_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_6_load),
                       getResources().
                        getInteger(R.integer.sensor_cpu_7_load) };
        } else {
            sensors = new int[] { getResources().
                        getInteger(R.integer.sensor_cpu_0_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_1_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_2_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_3_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_4_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_5_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_6_frequency),
                       getResources().
                        getInteger(R.integer.sensor_cpu_7_frequency) };

        }

        return sensors;
    }

    /**
     * getDimension returns the resource size converted to pixels for the current display; this and
     * the other size getters below differ only in which screen-size resource they read.
     */
    @Override protected float getOverlayHeightLarge() {
        return getResources().getDimension(
            R.dimen.overlay_multicore_bar_chart_height_large);
    }

    @Override protected float getOverlayWidthLarge() {
        return getResources().getDimension(
            R.dimen.overlay_multicore_bar_chart_width_large);
    }

    @Override protected float getOverlayHeightNormal() {
        return getResources().getDimension(
            R.dimen.overlay_multicore_bar_chart_height_normal);
    }

    @Override protected float getOverlayWidthNormal() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_width_normal);
    }

    @Override protected float getOverlayHeightSmall() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_height_small);
    }

    @Override protected float getOverlayWidthSmall() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_width_small);
    }

    @Override protected float getOverlayHeightUndefined() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_height_undefined);
    }

    @Override protected float getOverlayWidthUndefined() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_width_undefined);
    }

    @Override protected float getOverlayHeightXLarge() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_height_xlarge);
    }

    @Override protected float getOverlayWidthXLarge() {
        return getResources().getDimension(
                R.dimen.overlay_multicore_bar_chart_width_xlarge);
    }

    @Override protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(
            R.dimen.overlay_multicore_bar_chart_height_xxlarge);
    }

    @Override protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(
            R.dimen.overlay_multicore_bar_chart_width_xxlarge);
    }

    /***********************************************************************
     * Override
     *********************************************************************
     */
    @Override protected void onDraw(final Canvas canvas) {
        // The background is drawn even when minimized; bars, axis and legends are added only in
        // the expanded state, with legends painted last.
        drawBackground(canvas);
        if (!isMinimized()) {
            drawBars(canvas);
            drawAxisX(canvas);
            drawSensorLegends(canvas);
        }
    }

    /***********************************************************************
     * Generic
     *********************************************************************
     */
    private void drawBar(final Canvas canvas, int position, float value,
            int color) {
        // Negative values draw nothing, while a value of 0 still draws a zero-height rectangle at
        // the axis.
        if (value < 0) {
            return;
        }

        Paint renderer = new Paint();
        renderer.setStyle(Paint.Style.FILL_AND_STROKE);
        renderer.setAntiAlias(true);
        renderer.setColor(color);

        // Spacing and bar width are fractions of the graph width, read with base and pbase of 1 so
        // the raw fraction comes back unscaled.
        float barsSpacing = getResources().getFraction(
                R.dimen.overlay_multicore_bar_chart_margin, 1, 1);
        float barWidth = getResources().getFraction(
                R.dimen.overlay_multicore_bar_chart_width, 1, 1);

        // Draw the bar.
        float barLeft = getGraphOrigin().x
                          + (barsSpacing + (position * (barsSpacing + barWidth)))
                                * getGraphWidth();
        float barBottom = getGraphOrigin().y;

        // Each slot is spacing plus width wide, after a leading gap of one spacing. Example:
        // spacing 0.02, width 0.1 and position 2 give a left edge 0.02 + 2 × 0.12 = 0.26 of the
        // graph width past the origin, and a right edge 0.1 further.
        float barRight = barLeft + (getGraphWidth() * barWidth);
        // Canvas y grows downward, so the top is the origin minus the scaled height; a value of
        // 1.0 with scaling 1 reaches one full graph height above the axis.
        float barTop =
            barBottom - (getGraphHeight() * value *
                getGraphScaling());

        canvas.drawRect(barLeft, barTop, barRight, barBottom, renderer);
    }

    private void drawPreviewBar(final Canvas canvas, int position, int color) {
        // Preview mode has no readings, so every enabled bar uses the same fixed fraction resource
        // as its height.
        float previewValue = getResources().getFraction(
                R.dimen.overlay_bar_chart_second_preview_point, 1, 1);
        drawBar(canvas, position, previewValue, color);
    }

    private void drawBars(final Canvas canvas) {
        // The slot index counts only bars actually drawn, so disabled or missing sensors leave no
        // gap.
        int dataIndex = 0;
        // These carry the ratio of the first core in each frequency group of four to the later
        // cores in the same pass. They start at 0, so if a group's first core is skipped, its
        // other frequency bars draw at zero height.
        float cpu0value = 0.0f;
        float cpu4value = 0.0f;
        int dataPoints[] = this.getDataPoints();

        for (int i = 0; i < dataPoints.length; i++) {
            Sensor sensor = SensorManager.getInstance().getSensor(
                    dataPoints[i]);

            if (sensor == null || sensor.isDisabled()) {
                continue;
            }

            float value = 0;
            int color;
            // Color is picked by comparing raw sensor ids against resource id bounds. Ids above
            // cpu_3_frequency that also lie outside the cpu_0_load to cpu_3_load range are red,
            // and all others are blue.
            if (dataPoints[i] > getResources().
                        getInteger(R.integer.sensor_cpu_3_frequency) &&
                (dataPoints[i] < getResources().
                    getInteger(R.integer.sensor_cpu_0_load) ||
                 dataPoints[i] > getResources().
                    getInteger(R.integer.sensor_cpu_3_load))) {
                color = getResources().getColor(R.color.red);
            } else {
                color = getResources().getColor(R.color.blue);
            }
            if (isPreview() == true) {
                drawPreviewBar(canvas, dataIndex, color);
                dataIndex++;
            } else {
                // Until bindDataPoint records a positive peak, no bar is drawn, which also keeps
                // the division below from using a zero divisor; legends still render.
                if (maxValue > 0) {
                    Integer tempValue =
                        (Integer)valuesBySensor.get(dataPoints[i]);
                    if (tempValue == null) {
                        tempValue = 0;
                    }
                    // Height is the stored reading over the shared peak; for example, 1500 over a
                    // peak of 2000 gives 0.75.
                    value = (float) tempValue.intValue() / maxValue;
                    if (dataPoints[i] == getResources().
                            getInteger(R.integer.sensor_cpu_0_frequency)) {
                        cpu0value = value;
                    }
                    // Frequency ids in the core 0 to 3 range take core 0's ratio, and ids in the
                    // core 4 to 7 range take core 4's. Cores 0 and 4 keep their own ratio because
                    // they assign it just before the override. Example: core 0 at 0.75 and core 1
                    // stored at 0.5 make core 1 draw at 0.75.
                    if (dataPoints[i] >= getResources().
                            getInteger(R.integer.sensor_cpu_0_frequency) &&
                        dataPoints[i] <= getResources().
                            getInteger(R.integer.sensor_cpu_3_frequency) ) {
                        value = cpu0value;
                    }
                    if (dataPoints[i] == getResources().
                            getInteger(R.integer.sensor_cpu_4_frequency)) {
                        cpu4value = value;
                    }
                    if (dataPoints[i] >= getResources().
                            getInteger(R.integer.sensor_cpu_4_frequency) &&
                        dataPoints[i] <= getResources().
                            getInteger(R.integer.sensor_cpu_7_frequency)) {
                        value = cpu4value;
                    }
                    drawBar(canvas, dataIndex, value, color);
                    dataIndex++;
                }
            }
        }
    }

    /**
     * Uses the same skip rule and slot counter as drawBars, so each label lines up with its bar.
     */
    @Override protected void drawSensorLegends(Canvas canvas) {
        Paint renderer = new Paint();
        renderer.setColor(getResources().getColor(R.color.overlay_bar_chart_text));
        renderer.setTextSize(getResources().
            getDimension(R.dimen.overlay_bar_chart_legend_text_size));
        renderer.setTextAlign(Paint.Align.CENTER);
        renderer.setAntiAlias(true);

        int dataIndex = 0;
        int dataPoints[] = this.getDataPoints();
        for (int i = 0; i < dataPoints.length; i++) {
            Sensor sensor = SensorManager.getInstance().getSensor(
                                                            dataPoints[i]);
            // Vertically, the text sits halfway between the graph origin and the bottom of the
            // view, below the axis.
            float y = (getHeight()+getGraphOrigin().y)/2;

            if (sensor == null || sensor.isDisabled()) {
                continue;
            }
            String text = sensor.getName();

            // Only the part of the name before the first space is shown; a name with no space, or
            // one starting with a space, is used whole.
            int index = text.indexOf(" ");
            if (index > 0) {
                text = text.substring(0, index);
            }

            float barsSpacing = getResources().getFraction(R.dimen.
                    overlay_multicore_bar_chart_margin, 1, 1);
            float barWidth = getResources().getFraction(R.dimen.
                    overlay_multicore_bar_chart_width, 1, 1);
            float x1 = getGraphOrigin().x;

            // Centre of the slot, in the same fractions drawBar uses: with spacing 0.02, width 0.1
            // and slot 2, x is 2 × 0.12 + 0.02 + 0.05 = 0.31 of the graph width past the origin.
            float x = x1 + ((dataIndex *
                    (barsSpacing + barWidth)) + barsSpacing + barWidth / 2)
                    * getGraphWidth();

            canvas.drawText(text, x, y, renderer);

            dataIndex++;
        }

    }

    /**
     * A null sensor or point is dropped, with a debug log only when TrepnLog.isMockSensor() is
     * true.
     */
    @Override public void bindDataPoint(Sensor sensor, TimedEvent dataPoint) {
        if (sensor == null) {
            if(TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG,
                "Attempting to add a null sensor to overlay %d.",
                getOverlayId());
            }

            return;
        }

        if (dataPoint == null) {
            if(TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG,
                    "Attempting to add a null point to overlay %d.",
                    getOverlayId());
            }

            return;
        }

        // dataPoints[0] differs between the load and frequency lists, so comparing it with the
        // unboxed field detects a switch and resets the peak to 0; values already in
        // valuesBySensor are kept.
        int dataPoints[] = getDataPoints();
        if (maxValueFirstSensor == null || maxValueFirstSensor != dataPoints[0]) {
            maxValue = 0;
            maxValueFirstSensor = dataPoints[0];
        }
        for (int i: dataPoints) {
            if (sensor.getSensorId() == i) {
                int value = dataPoint.getDisplayValue();
                // Integer division by the metric scale truncates; for example, 1999 with a scale
                // of 1000 stores 1. Readings from sensors outside the current list are ignored and
                // leave the peak unchanged.
                value = value / sensor.getMetricType().getScale();
                valuesBySensor.put(i, value);
                if (value > maxValue) {
                    maxValue = value;
                }
                return;
            }
        }
    }
}
