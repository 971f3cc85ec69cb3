/*
 * Draws a scrolling time-series graph of up to two sensors inside an overlay view, with axes,
 * legends, optional y-axis labels and a formatted label for the latest value. Samples arrive
 * through bindDataPoint into a StatisticsCache, which is trimmed to the visible window plus one
 * profiling interval. onDraw alternates between two off-screen bitmaps made in onSizeChanged, and
 * the bitmap finished in the previous frame becomes cachedGraph. drawCachedGraph copies an older
 * slice of that bitmap shifted left and sets clipTimestamp, so drawSeriesPath only walks the
 * newest samples. Size, configuration and y-range changes set needsRedraw or reset clipTimestamp
 * to -1, which makes the next frame draw everything.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.StatisticsCache;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.text.DecimalFormat;
import java.util.Iterator;

public class GraphOverlay extends OverlayBaseView {

    private final static String TAG = GraphOverlay.class.getSimpleName();

    /**
     * Bitmap being drawn this frame; after the frame it is handed to cachedGraph. It stays null
     * until onSizeChanged has made both buffers.
     */
    private Bitmap activeBuffer;
    private int averagingInterval;
    /**
     * Two full-view ARGB bitmaps used in turn, so one frame's result can be read back while the
     * next frame is drawn into the other bitmap.
     */
    private Bitmap bufferA;
    private Bitmap bufferB;
    private final Canvas bufferCanvas = new Canvas();
    /**
     * Bitmap finished in the previous frame, read by drawCachedGraph; null turns the cache off
     * until the next frame assigns it.
     */
    private Bitmap cachedGraph;
    /**
     * Fraction of the graph width copied from the cached bitmap; the rest of the window is redrawn
     * from samples.
     */
    private float cachePercent;
    private float bottomMargin;
    /**
     * Samples at or older than this timestamp are not walked by drawSeriesPath; -1 means every
     * sample is drawn.
     */
    private long clipTimestamp;
    private final StatisticsCache dataManager = new StatisticsCache();
    /**
     * False when the view is larger than the overlay size, which turns off the cached copy.
     */
    private boolean fitsOverlay;
    /**
     * Pixel point where the x and y axes cross; built lazily by getGraphOrigin and reset on
     * resize.
     */
    protected PointF graphOrigin;
    /**
     * Divisor applied to a line's data range to get the y-axis top; a value below 1 leaves
     * headroom above the peak.
     */
    private float graphScaling;
    /**
     * Values seen by the previous cached draw. A change in either range forces a full redraw, and
     * the timestamp gives how far the graph scrolled.
     */
    private long lastMaxTimestamp;
    private long lastSecondInterval;
    private long lastSensorInterval;
    private float leftMargin;
    private Paint legendBoxPaint;
    private int legendBoxSize;
    private Paint legendPaint;
    private float legendTextMargin;
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint dataPaint;
    /**
     * Set when the view is resized or a series' y offset grows; the next drawCachedGraph then
     * skips the copy and clears it.
     */
    private boolean needsRedraw;
    private int profilingInterval;
    private float rightMargin;
    private float topMargin;
    private float valueTextY;
    private Paint valuePaint;
    /**
     * Time span shown across the graph width, in the same units as the sample timestamps.
     */
    protected int windowRange;
    private boolean useBufferA;
    /**
     * Axis stroke in whole pixels, added to the height of the copied slice so the x axis is copied
     * with it.
     */
    private int axisStrokeWidth;
    /**
     * Distance left of the origin at which right-aligned y labels are drawn, with a separate value
     * for fullscreen.
     */
    private float yAxisMargin;
    private float yAxisMarginFullscreen;

    /**
     * The -1 timestamps and ranges mean no earlier frame has been seen, so the first cached draw
     * redraws everything. All constructors set the same defaults; the averaging and profiling
     * intervals are set by initialize.
     */
    public GraphOverlay(int overlayId, Context context) {
        super(overlayId, context);
        useBufferA = true;
        lastSensorInterval = -1;
        lastSecondInterval = -1;
        lastMaxTimestamp = -1;
        clipTimestamp = -1;
        needsRedraw = false;
        fitsOverlay = true;
    }

    /**
     * Sets the same defaults as the other five constructors; a change to one default has to be
     * repeated in all six.
     */
    public GraphOverlay(int overlayId, Context context, AttributeSet attributeset) {
        super(overlayId, context, attributeset);
        useBufferA = true;
        lastSensorInterval = -1;
        lastSecondInterval = -1;
        lastMaxTimestamp = -1;
        clipTimestamp = -1;
        needsRedraw = false;
        fitsOverlay = true;
    }

    public GraphOverlay(int overlayId, Context context, AttributeSet attributeset, int defaultStyle) {
        super(overlayId, context, attributeset, defaultStyle);
        useBufferA = true;
        lastSensorInterval = -1;
        lastSecondInterval = -1;
        lastMaxTimestamp = -1;
        clipTimestamp = -1;
        needsRedraw = false;
        fitsOverlay = true;
    }

    public GraphOverlay(Context context) {
        super(context);
        useBufferA = true;
        lastSensorInterval = -1;
        lastSecondInterval = -1;
        lastMaxTimestamp = -1;
        clipTimestamp = -1;
        needsRedraw = false;
        fitsOverlay = true;
    }

    public GraphOverlay(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        useBufferA = true;
        lastSensorInterval = -1;
        lastSecondInterval = -1;
        lastMaxTimestamp = -1;
        clipTimestamp = -1;
        needsRedraw = false;
        fitsOverlay = true;
    }

    public GraphOverlay(Context context, AttributeSet attributeset, int defaultStyle) {
        super(context, attributeset, defaultStyle);
        useBufferA = true;
        lastSensorInterval = -1;
        lastSecondInterval = -1;
        lastMaxTimestamp = -1;
        clipTimestamp = -1;
        needsRedraw = false;
        fitsOverlay = true;
    }

    /**
     * Fills the closed path with a fresh anti-aliased paint of the given colour, leaving
     * dataPaint's stroke settings untouched.
     */
    private void fillPath(Canvas canvas, int color, Path path) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }

    /**
     * Top of the y axis in raw units: the data range divided by graphScaling, rounded by
     * TrepnUtils.roundToSignificant in fullscreen only. For example, a peak of 800 with
     * graphScaling 0.8 gives 1000, so the peak sits at 80% of the graph height.
     */
    private long getScaledValue(MetricSeries sensorLine) {
        if(isFullscreen()) {
            return TrepnUtils.roundToSignificant((long) (getDataRange(sensorLine) / graphScaling));
        } else {
            return (long) (getDataRange(sensorLine) / graphScaling);
        }

    }

    /**
     * Draws evenly spaced y labels from 0 up to the axis top, only when isFullscreenCheck passes,
     * outside preview, and when getDatalineId finds a single line.
     */
    private void drawYAxisLabels(Canvas canvas) {

        if (!isFullscreenCheck()) {
            return;
        }

        float axisX;
        final PointF pointAxis = getGraphOrigin();

        if(isFullscreen()) {
            axisX = pointAxis.x - yAxisMarginFullscreen;
        } else {
            axisX = pointAxis.x - yAxisMargin;
        }

        // No labels are drawn while previewing
        if (isPreview()) {
            return;
        } else {
            MetricSeries sensorLine = dataManager.getSensorLine(getDatalineId());

            if (sensorLine == null) {
                return;
            }
            long scaledValue = getScaledValue(sensorLine);
            // Converts the raw axis top into display units by dividing by the metric's scale, so
            // the labels match the value label's units.
            double axisHeight = scaledValue / (double) sensorLine.getType().getScale();

            int numYaxisValues = getResources().getInteger(R.integer.graph_num_yaxis_values);

            // create the format
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(1);
            decimalFormat.setMaximumFractionDigits(1);
            DecimalFormat exponentialFormat = new DecimalFormat("0.0E0");
            // The format follows the axis height: up to 10 uses one decimal, 10000 or more uses
            // exponent notation, and anything between uses whole numbers. With a height of 50 and
            // six labels, the labels are 0, 10, 20, 30, 40 and 50.
            boolean useDecimalFormat = (axisHeight <= 10);
            boolean useExponentialFormat = (axisHeight >= 10000);

            for (int i = numYaxisValues - 1; i >= 0; --i) {
                // Label i sits i/(n-1) of the way up the graph height, so the top label lands
                // exactly on the axis top.
                double yValue = i * axisHeight / (double) (numYaxisValues - 1);

                if (i == 0) {
                    canvas.drawText("0", axisX, pointAxis.y - (getGraphHeight() * i) / (numYaxisValues - 1), labelPaint);
                } else {
                    String value;
                    if (useDecimalFormat) {
                        value = decimalFormat.format(yValue);
                    } else if (useExponentialFormat) {
                        value = exponentialFormat.format(yValue);
                    } else {
                        value = Long.toString((long) yValue);
                    }
                    canvas.drawText(value, axisX, pointAxis.y
                            - (getGraphHeight() * i) / (numYaxisValues - 1), labelPaint);
                }
            }
        }
    }

    /**
     * Raw y range for a line. CPU frequency and load use the type's fixed default maximum. Other
     * types use the larger peak of the two configured lines when both exist and share a type, so
     * both lines are drawn on one scale. In every other case the line's own peak is used.
     */
    protected long getDataRange(MetricSeries sensorLine) {
        long maxDataPoint = 0;

        if(sensorLine == null) {
            return 0;
        }

        if (sensorLine.getType() == MetricType.CPU_FREQUENCY
                || sensorLine.getType() == MetricType.CPU_LOAD) {
            maxDataPoint = sensorLine.getType().getDefaultMax();
        } else {
            int[] dataPoints = getDataPoints();

            // Missing entries become -1, and getSensorLine(-1) is then expected to give no line.
            int firstDataPoint = (dataPoints.length > 0) ? dataPoints[0] : -1;
            int secondDataPoint = (dataPoints.length > 1) ? dataPoints[1] : -1;

            MetricSeries firstSensorLine = dataManager.getSensorLine(firstDataPoint);
            MetricSeries secondSensorLine = dataManager.getSensorLine(secondDataPoint);

            if (firstSensorLine == null || secondSensorLine == null) {
                maxDataPoint = sensorLine.getPeakValue();
            } else if (firstSensorLine.getType() == secondSensorLine.getType()) {
                maxDataPoint = Math.max(firstSensorLine.getPeakValue(), secondSensorLine.getPeakValue());
            } else {
                maxDataPoint = sensorLine.getPeakValue();
            }
        }
        return maxDataPoint;
    }

    @Override
    protected void initialize() {

        super.initialize();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Defaults, set here because the base constructor runs initialize before the constructor
        // bodies of this class.
        averagingInterval = 1;
        profilingInterval = 100;

        // Determine whether to average over a few data points or just take raw data points
        if (AppPreferences.getInstance().getGeneralSettings().isAveragingEnabled()) {
            // The averaging interval is read from preferences only when averaging is on; otherwise
            // the default of 1 set above stays.
            averagingInterval = preferences.getInt(getResources().getString(
                    R.string.preferences_saved_general_averaging_interval), getResources()
                    .getInteger(R.integer.preferences_general_default_averaging_interval));
        }

        // Below sensor level 4, the profiling interval stays at the default of 100.
        if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
            profilingInterval = preferences.getInt(getResources()
                    .getString(R.string.preferences_saved_general_profiling_interval),
                    getResources().getInteger(R.integer.preferences_general_default_profiling_interval));
        }

        // get the default fullscreen/normal mode window range setting
        if (AppPreferences.getInstance().getGeneralSettings().isFullscreenMode()) {
            // The window range is chosen once, from the fullscreen setting at initialization time.
            windowRange = getResources().getInteger(R.integer.overlay_graph_window_range_fullscreen);
        } else {
            windowRange = getResources().getInteger(R.integer.overlay_graph_window_range);
        }

        topMargin = getResources().getDimension(R.dimen.overlay_graph_top_margin);
        bottomMargin = getResources().getDimension(R.dimen.overlay_graph_bottom_margin);
        leftMargin = getResources().getDimension(R.dimen.overlay_graph_left_margin);
        rightMargin = getResources().getDimension(R.dimen.overlay_graph_right_margin);
        // With base and pbase of 1, getFraction returns the resource as a plain number, so a value
        // of 80% becomes 0.8.
        graphScaling = getResources().getFraction(R.dimen.overlay_graph_scaling, 1,
                1);

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(getResources().getDimension(
                R.dimen.overlay_graph_axis_stroke));
        axisPaint.setColor(getResources().getColor(R.color.overlay_graph_axis));
        axisPaint.setAntiAlias(true);
        // Rounded to whole pixels because it is used in integer bitmap arithmetic in
        // drawCachedGraph.
        axisStrokeWidth = getResources().getDimensionPixelSize(R.dimen.overlay_graph_axis_stroke);

        yAxisMargin = getResources().getDimension(R.dimen.overlay_graph_yaxis_margin);
        yAxisMarginFullscreen = getResources().getDimension(R.dimen.overlay_graph_yaxis_margin_fullscreen);

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.overlay_graph_yaxis_label_text_size));
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setAntiAlias(true);

        dataPaint = new Paint();
        dataPaint.setAntiAlias(true);
        dataPaint.setStrokeWidth(getResources().getDimension(R.dimen.overlay_graph_data_stroke));

        legendBoxPaint = new Paint();
        legendBoxPaint.setStrokeWidth(getResources().getDimension(
                R.dimen.overlay_graph_legend_line_stroke));
        legendBoxPaint.setAntiAlias(true);
        legendBoxSize = getResources().getDimensionPixelSize(
                R.dimen.overlay_graph_legend_box_size);
        legendTextMargin = getResources().getDimension(
                R.dimen.overlay_graph_legend_text_margin);

        legendPaint = new Paint();
        legendPaint.setColor(getResources().getColor(R.color.overlay_graph_axis));
        legendPaint.setTextSize(getResources().getDimension(
                R.dimen.overlay_graph_legend_text_size));
        legendPaint.setTextAlign(Paint.Align.LEFT);
        legendPaint.setAntiAlias(true);

        valuePaint = new Paint();
        valuePaint.setColor(getValueColor());
        valuePaint.setTextSize(getResources().getDimension(R.dimen.overlay_graph_frequency_text_size));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setAntiAlias(true);

        valueTextY = getResources().getDimension(R.dimen.overlay_graph_value_text_y);

        cachePercent = getResources().getFraction(R.dimen.overlay_graph_percent_cached, 1, 1);
    }

    /**
     * Draws a colour box and label for each enabled sensor in the band below the x axis. The
     * second legend moves half the graph width to the right only if the first one was drawn;
     * otherwise it takes the first slot.
     */
    protected void drawSensorLegends(Canvas canvas) {

        float textHeight = legendPaint.getTextSize();

        Sensor firstSensor = SensorManager.getInstance().getSensor(getFirstSensorId());
        float labelX = getGraphOrigin().x;
        // This equals origin.y plus a quarter of the bottom margin, which puts the legend row just
        // under the axis.
        float labelY = getHeight() - (getHeight() - getGraphOrigin().y) * 0.75f;
        float labelXText = labelX + legendBoxSize + legendTextMargin;

        if (firstSensor != null && !firstSensor.isDisabled()) {
            legendBoxPaint.setColor(getFirstSensorColor());
            canvas.drawRect((int) (labelX), (int) (labelY), (int) (labelX + legendBoxSize),
                    (int) (labelY + legendBoxSize), legendBoxPaint);

            // Baseline offset from the box bottom. With a box of 12 and text of 10, the padding is
            // 3 and the baseline falls at labelY + 10.5.
            float vertPadding = (legendBoxSize - textHeight) * 1.5f;
            canvas.drawText(firstSensor.getLabel(), (int) (labelXText), (int) ((int) labelY + legendBoxSize - vertPadding / 2f), legendPaint);
            labelX += getGraphWidth() / 2f;
            labelXText += getGraphWidth() / 2f;
        }

        Sensor secondSensor = SensorManager.getInstance().getSensor(getSecondSensorId());

        if (secondSensor != null && !secondSensor.isDisabled()) {
            legendBoxPaint.setColor(getSecondSensorColor());
            canvas.drawRect((int) (labelX), (int) (labelY), (int) (labelX + legendBoxSize), (int) (labelY
                    + legendBoxSize), legendBoxPaint);

            float vertPadding = (legendBoxSize - textHeight) * 1.5f;
            canvas.drawText(secondSensor.getLabel(), (int) (labelXText), (int) ((int) labelY
                    + legendBoxSize - vertPadding / 2f), legendPaint);
            labelX += getGraphWidth() / 2f;
            labelXText += getGraphWidth() / 2f;
        }
    }

    protected void drawPlaceholderLine(Canvas canvas, int color) {
        drawPlaceholderSeries(canvas, color, false);
    }

    /**
     * Builds a made-up five-sample series spanning the window (rise, plateau, drop to 0, partial
     * rise) for the settings preview, drawn with the unrounded range.
     */
    protected void drawPlaceholderSeries(Canvas canvas, int color, boolean filled) {

        long windowRange = this.windowRange;

        MetricSeries series = new MetricSeries();

        series.addSample(new RangedEvent(0, 0));
        series.addSample(new RangedEvent(windowRange / 4, 20));
        series.addSample(new RangedEvent(windowRange / 2, 20));
        series.addSample(new RangedEvent(windowRange * 3 / 4, 0));
        series.addSample(new RangedEvent(windowRange, 10));

        drawSeriesPath(canvas, series, color, true, filled);

    }

    /**
     * Formats the newest sample of the line with units chosen by metric type and draws it centred
     * above the graph. It returns without drawing if the line is null or has no samples.
     */
    protected void drawValueLabel(Canvas canvas, MetricSeries sensorLine) {
        if (sensorLine == null) {
            return;
        }
        if (sensorLine.getLock().isEmpty()) {
            return;
        }
        TimedEvent point = (TimedEvent) sensorLine.getLock().getLast();

        if (point == null) {
            return;
        }

        // Get it on the right scale from the data
        String rightText = "";

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);

        // The display value is divided by scale*1000 to get GHz. Readings within 0.05 below 2.0,
        // 2.3 or 2.5 are shown as those round values, so 1.97 is shown as "2.00" GHz.
        if (sensorLine.getType() == MetricType.CPU_FREQUENCY) {
            float frequency = point.getDisplayValue() / (float) (sensorLine
                    .getType().getScale() * 1000);

            if ((frequency >= 1.95f) && (frequency <= 2.0f)) {
                rightText = "2.00" + getResources().getString(R.string.gigahertz);
            } else if ((frequency >= 2.25f) && (frequency <= 2.30f)) {
                rightText = "2.30" + getResources().getString(R.string.gigahertz);
            } else if ((frequency >= 2.45f) && (frequency <= 2.50f)) {
                rightText = "2.50" + getResources().getString(R.string.gigahertz);
            } else {
                String rightTextStart = String.valueOf(decimalFormat.format(frequency));
                rightText = rightTextStart
                        + getResources().getString(R.string.gigahertz);
            }
        } else if ((sensorLine.getType() == MetricType.CPU_LOAD) || (sensorLine.getType() == MetricType.GPU_LOAD)) {
            // A whole percentage, right-aligned in three characters so the label width does not
            // jump between one and three digits.
            rightText = String.valueOf(String.format("%1$3d", point.getDisplayValue()
                    / sensorLine.getType().getScale()))
                    + getResources().getString(R.string.percent);
        } else if (sensorLine.getType() == MetricType.GPU_FREQUENCY
                || sensorLine.getType() == MetricType.BUS_FREQUENCY
                || sensorLine.getType() == MetricType.MEMORY_FREQUENCY) {
            float value = point.getDisplayValue() / (float) (sensorLine.getType().getScale());

            // Values in MHz switch to GHz with two decimals at 1000, so 1250 becomes "1.25" GHz,
            // while 640 stays "640" MHz.
            if (value >= 1000f) {
                String rightTextStart = String.valueOf(decimalFormat.format(value / 1000f));
                rightText = rightTextStart
                        + getResources().getString(R.string.gigahertz);
            } else {
                decimalFormat.setMinimumFractionDigits(0);
                decimalFormat.setMaximumFractionDigits(0);
                String rightTextStart = String.valueOf(decimalFormat.format(value));
                rightText = rightTextStart
                        + getResources().getString(R.string.megahertz);
            }
        } else if (sensorLine.getType() == MetricType.MEMORY_USAGE) {
            float memory = point.getDisplayValue() / (float) (sensorLine.getType().getScale());

            // Values in MB switch to GB at 1024, so 2048 becomes "2.00" GB.
            if (memory >= 1024f) {
                String rightTextStart = String.valueOf(decimalFormat.format(memory / 1024f));
                rightText = rightTextStart
                        + getResources().getString(R.string.gigabytes);
            } else {
                decimalFormat.setMinimumFractionDigits(0);
                decimalFormat.setMaximumFractionDigits(0);
                String rightTextStart = String.valueOf(decimalFormat.format(memory));
                rightText = rightTextStart
                        + getResources().getString(R.string.megabytes);
            }
        } else if (sensorLine.getType() == MetricType.POWER) {
            float milliwatts = point.getDisplayValue() / (float) (sensorLine.getType().getScale());

            // Up to the resource threshold the value is shown as whole milliwatts. Above it, the
            // raw value is divided by scale*1000 to show watts with two decimals. The current
            // branch below follows the same pattern with amps.
            if (milliwatts <= getResources().getInteger(R.integer.overlay_graph_watts_threshold)) {
                decimalFormat.setMinimumFractionDigits(0);
                decimalFormat.setMaximumFractionDigits(0);
                String rightTextStart = String.valueOf(decimalFormat.format(milliwatts));
                rightText = rightTextStart
                        + getResources().getString(R.string.milliwatts);
            } else {
                String rightTextStart = String.valueOf(decimalFormat.format(point.getDisplayValue()
                        / (float) (sensorLine.getType().getScale() * 1000)));
                rightText = rightTextStart
                        + getResources().getString(R.string.watts);
            }
        } else if (sensorLine.getType() == MetricType.CURRENT) {
            float milliamps = point.getDisplayValue() / (float) (sensorLine.getType().getScale());

            if (milliamps <= getResources().getInteger(R.integer.overlay_graph_amps_threshold)) {
                decimalFormat.setMinimumFractionDigits(0);
                decimalFormat.setMaximumFractionDigits(0);
                String rightTextStart = String.valueOf(decimalFormat.format(milliamps));
                rightText = rightTextStart
                        + getResources().getString(R.string.milliamps);
            } else {
                String rightTextStart = String.valueOf(decimalFormat.format(point.getDisplayValue()
                        / (float) (sensorLine.getType().getScale() * 1000)));
                rightText = rightTextStart
                        + getResources().getString(R.string.amps);
            }
        } else if (sensorLine.getType() == MetricType.WAKELOCKS
                || sensorLine.getType() == MetricType.WIFILOCKS
                || sensorLine.getType() == MetricType.APPLICATION_STATE) {
            float value = point.getDisplayValue() / (float) (sensorLine.getType().getScale());

            DecimalFormat exponentialFormat = new DecimalFormat("0.0E0");
            // Counts at or above the resource threshold switch to one-digit exponent notation, for
            // example 0.0E0 style, to keep the label short.
            boolean useExponential = (value >= getResources().getInteger(R.integer.overlay_graph_label_exponential_notation_threshold));

            if (useExponential) {
                rightText = exponentialFormat.format(value);
            } else {
                decimalFormat.setMinimumFractionDigits(0);
                decimalFormat.setMaximumFractionDigits(0);
                rightText = decimalFormat.format(value);
            }
        } else if (sensorLine.getType() == MetricType.DELTA) {
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setMaximumFractionDigits(2);
            String rightTextStart = String.valueOf(decimalFormat.format(point
                    .getDisplayValue() / (float) (sensorLine.getType().getScale())));
            rightText = rightTextStart + " "
                    + sensorLine.getType().getShortUnit();
        } else if (sensorLine.getType() == MetricType.BLUETOOTH_STATE) {
            // State codes are mapped to words; a code with no case leaves the label empty, and the
            // empty string is still drawn.
            switch(point.getDisplayValue()) {
                case 0:
                    rightText = "Off";
                    break;
                case 1:
                    rightText = "Enabling";
                    break;
                case 2:
                    rightText = "On";
                    break;
                case 3:
                    rightText = "Disabling";
                    break;
            }
        } else if (sensorLine.getType() == MetricType.DATA_STATE) {
            switch(point.getDisplayValue()) {
                case 0:
                    rightText = "Off";
                    break;
                case 1:
                    rightText = "Connecting";
                    break;
                case 2:
                    rightText = "Dormant";
                    break;
                case 3:
                    rightText = "Idle";
                    break;
                case 4:
                    rightText = "Send/Recv";
                    break;
                case 5:
                    rightText = "Send/Recv";
                    break;
                case 6:
                    rightText = "Send/Recv";
                    break;
            }
        } else if (sensorLine.getType() == MetricType.WIFI_STATE) {
            switch(point.getDisplayValue()) {
                case 0:
                    rightText = "Disabling";
                    break;
                case 1:
                    rightText = "Off";
                    break;
                case 2:
                    rightText = "Enabling";
                    break;
                case 3:
                    rightText = "On";
                    break;
                case 4:
                    rightText = "Unknown";
                    break;
            }
        } else {
            // Any other type is shown as a whole number followed by the type's short unit.
            decimalFormat.setMinimumFractionDigits(0);
            decimalFormat.setMaximumFractionDigits(0);
            String rightTextStart = String.valueOf(decimalFormat.format(point
                    .getDisplayValue() / (float) (sensorLine.getType().getScale())));
            rightText = rightTextStart + " "
                    + sensorLine.getType().getShortUnit();
        }
        canvas.drawText(rightText, getGraphOrigin().x + getGraphWidth() / 2f,
                getGraphOrigin().y - valueTextY,
                valuePaint);
    }

    protected void drawSeriesWithColor(Canvas canvas, MetricSeries series, int color) {
        drawSeries(canvas, series, color, false);
    }

    protected void drawSeries(Canvas canvas, MetricSeries series, int color, boolean useClampedDataRange) {
        drawSeriesPath(canvas, series, color, useClampedDataRange, false);
    }

    /**
     * Plots a series from its newest sample back to older ones under a read lock. x comes from
     * each sample's age relative to the newest sample across windowRange, and y comes from value
     * over maxRange. When filled is set, the same points also trace a path that closes along the x
     * axis and is filled.
     */
    protected void drawSeriesPath(Canvas canvas, MetricSeries series, int color, boolean useClampedDataRange, boolean filled) {
        if (series == null) {
            return;
        }

        series.lockRead();
        long maxRange = 0;
        dataPaint.setColor(color);

        if (series.getLock().size() > 0) {
            // We have enough to draw a line
            long maxTimestamp = ((TimedEvent) series.getLock().getLast()).getTimestamp();
            long timeRange = windowRange;

            if (useClampedDataRange) {
                // Clamped means the plain data range divided by graphScaling, skipping the
                // fullscreen rounding in getScaledValue.
                maxRange = (long) (getDataRange(series) / graphScaling);
            } else {
                maxRange = getScaledValue(series);
            }

            // Update the y range if we had a larger range
            if (maxRange > series.getOffset()) {
                series.setOffset(maxRange);
                needsRedraw = true;
            }

            Iterator<TimedEvent> descendingIterator = series.getLock().descendingIterator();

            Path path = new Path();
            // The fill path starts at the bottom-right corner so the traced line can later be
            // closed back along the axis.
            float pathLastX = getGraphOrigin().x + getGraphWidth();
            path.moveTo(pathLastX, getGraphOrigin().y);

            float lastX = -1;
            float lastY = -1;
            // Starting at Long.MAX_VALUE makes the loop run at least once. It then stops after the
            // first sample at or before clipTimestamp, which keeps one point past the cut so the
            // line joins the copied slice.
            long timestamp = Long.MAX_VALUE;

            while (descendingIterator.hasNext() && timestamp > clipTimestamp) {
                TimedEvent datapoint = descendingIterator.next();
                timestamp = datapoint.getTimestamp();
                int value = datapoint.getDisplayValue();

                // Scale x and y into our drawable area
                float x;

                if (timeRange != 0) {
                    // With windowRange 10000 and a graph 500 pixels wide from x=20, a sample 2500
                    // units older than the newest one lands at 20 + 500 - 125 = 395.
                    x = getGraphOrigin().x + getGraphWidth() - (maxTimestamp - timestamp) * getGraphWidth() / timeRange;
                } else {
                    x = getGraphOrigin().x;
                }

                float y;

                if (maxRange != 0) {
                    y = getGraphOrigin().y - value * getGraphHeight() / maxRange;
                } else {
                    // With a zero range, y repeats the previous point or sits on the axis, which
                    // avoids dividing by zero.
                    if (lastY > 0) {
                        y = lastY;
                    } else {
                        y = getGraphOrigin().y;
                    }
                }

                // No line is drawn when there is no previous point, or when the previous point
                // lies left of the graph or below the axis; the point only becomes the new start.
                if (lastY < 0 || lastX < getGraphOrigin().x || lastY > getGraphOrigin().y) {
                    // First point, ignore it
                    lastY = y;
                    lastX = x;
                } else {
                    // Draw at the margin
                    if (x < getGraphOrigin().x) {
                        // When a segment crosses the left edge, y is interpolated at the edge. For
                        // example, lastX=30, lastY=100, x=10, y=60 and origin.x=20 give y = 60 +
                        // 40*10/20 = 80.
                        y += (lastY - y) * (getGraphOrigin().x - x) / (lastX - x);
                        // If the interpolated y falls below the axis or above
                        // graphHeight*graphScaling over it, the previous y is kept instead.
                        if (y > getGraphOrigin().y || y < getGraphOrigin().y - getGraphHeight()*graphScaling) {
                            y = lastY;
                        }
                        x = getGraphOrigin().x;
                        // Add it to the path now and let the lineTo straight
                        // afterwards draw the line to it.
                        if (filled) {
                            path.lineTo(x, y);
                        }
                    }

                    canvas.drawLine(lastX, lastY, x, y, dataPaint);

                    if (filled) {
                        path.lineTo(x, y);
                    }

                    lastY = y;
                    lastX = x;
                }

                if (filled) {
                    // Each step extends the fill path to the current point, clamped to the left
                    // edge.
                    if (lastX < getGraphOrigin().x) {
                        pathLastX = getGraphOrigin().x;
                    } else {
                        pathLastX = lastX;
                    }
                    path.lineTo(pathLastX, lastY);
                }
            }

            if (filled) {
                if (pathLastX < getGraphOrigin().x){
                    pathLastX = getGraphOrigin().x;
                }
                // Closes the fill by dropping to the axis under the last point and running along
                // the axis back to the bottom-right start.
                path.lineTo(pathLastX, getGraphOrigin().y);
                path.lineTo(getGraphOrigin().x + getGraphWidth(), getGraphOrigin().y);
                fillPath(canvas, color, path);
            }
        }
        series.unlockRead();
    }

    /**
     * Copies part of last frame's bitmap, shifted left by the time elapsed since then, and sets
     * clipTimestamp so drawSeriesPath only redraws the newest part of the window. Any disabling
     * condition resets the state so the whole graph is drawn.
     */
    protected void drawCachedGraph(Canvas canvas, MetricSeries sensorLine,
                                   MetricSeries secondSensorLine) {
        // Don't draw cached graph while previewing, the graph overlay is too
        // small, the averaging interval is too large, the profiling interval is too large
        // or a full redraw is pending
        if (isPreview() || cachedGraph == null || averagingInterval > 3
                || profilingInterval > 200
                || !canRenderCache() || needsRedraw) {
            // The graph was invalidated, make sure we draw everything
            needsRedraw = false;
            clipTimestamp = -1;
            return;
        }

        // The line range, by which we mean the scale of the y axis
        long sensorLineRange = -1;
        long secondSensorLineRange = -1;

        // Most recent timestamp in either sensor line
        long maxTimestamp = -1;

        // Range keys are the types' default maxima; -1 stands for an absent or empty line, so a
        // line appearing or disappearing also forces a full redraw.
        if (sensorLine != null && !sensorLine.getLock().isEmpty()) {
            maxTimestamp = ((TimedEvent) sensorLine.getLock().getLast()).getTimestamp();
            sensorLineRange = sensorLine.getType().getDefaultMax();
        }

        // For the secondary sensor line, take the most recent timestamp between
        // the two
        if (secondSensorLine != null && !secondSensorLine.getLock().isEmpty()) {
            maxTimestamp = Math.max(maxTimestamp, ((TimedEvent) secondSensorLine
                    .getLock().getLast()).getTimestamp());
            secondSensorLineRange = secondSensorLine.getType()
                    .getDefaultMax();
        }

        if (lastSensorInterval != sensorLineRange) {
            // The y scale of the first line changed, redraw whole graph
            clipTimestamp = -1;
        } else if (lastSecondInterval != secondSensorLineRange) {
            // The y scale of the second line changed, redraw whole graph
            clipTimestamp = -1;
        } else if (lastMaxTimestamp != -1) {
            // If no change in the y range triggered a redraw, use the
            // timestamp of the most recent sample to determine how much data we
            // need to copy from the cache
            long timestampDelta = maxTimestamp - lastMaxTimestamp;
            long timeRange = windowRange;
            // timeLimit is the part of the window that gets redrawn. With windowRange 10000 and
            // cachePercent 0.8, timeLimit is 2000, so a scroll of 500 copies a slice starting 5%
            // into the old bitmap, while a scroll of 2000 or more redraws everything.
            long timeLimit = timeRange - (long) (cachePercent * timeRange);

            if (timestampDelta >= 0 && timestampDelta < timeRange) {

                if (timestampDelta < timeLimit) {
                    // The source slice starts timestampDelta's share of the width right of the
                    // origin and is pasted at the origin, which scrolls the old graph left. It
                    // spans the full graph height plus the x axis stroke.
                    int left = (int) ((float) (timestampDelta) / (float) (timeRange) * getGraphWidth() + getGraphOrigin().x);
                    int top = (int) (getGraphOrigin().y - getGraphHeight());
                    int width = (int) Math.ceil(cachePercent * getGraphWidth());
                    int height = (int) (getGraphHeight() + axisStrokeWidth);

                    // createBitmap throws IllegalArgumentException for a rectangle outside the
                    // source bitmap, so out-of-range slices are skipped.
                    if (width > 0 && height > 0 && left + width <= cachedGraph.getWidth() && top + height <= cachedGraph.getHeight()) {
                        canvas.drawBitmap(
                                Bitmap.createBitmap(cachedGraph, left, top, width, height), (int) getGraphOrigin().x, top, null);
                    }

                    // Samples older than maxTimestamp - timeLimit are covered by the pasted slice,
                    // whose right edge is at cachePercent of the width, the same x where redrawn
                    // samples begin.
                    clipTimestamp = maxTimestamp - timeLimit;
                } else {
                    clipTimestamp = -1;
                }
            }
        }

        // Save last values
        lastMaxTimestamp = maxTimestamp;
        lastSensorInterval = sensorLineRange;
        lastSecondInterval = secondSensorLineRange;
    }

    @Override
    public void bindDataPoint(final Sensor providedSensor, final TimedEvent point) {

        if (providedSensor == null) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null sensor to overlay %d.", getOverlayId());
            }
            return;
        }

        if (point == null) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null point to overlay %d.", getOverlayId());
            }
            return;
        }

        dataManager.addTracePoint(providedSensor, point, 1L, averagingInterval);
        dataManager.trimToWindow(windowRange + profilingInterval);
    }

    @Override
    public boolean isDataPointEnabled(final int sensorId) {
        // Only the two configured sensor ids are accepted for this overlay.
        return sensorId == getFirstSensorId() || sensorId == getSecondSensorId();
    }

    protected void drawGraphData(Canvas canvas) {
        MetricSeries sensorLine = dataManager.getSensorLine(getFirstSensorId());
        MetricSeries secondSensorLine = dataManager.getSensorLine(getSecondSensorId());

        // The cached slice is pasted first so the live series are drawn over it.
        drawCachedGraph(canvas, sensorLine, secondSensorLine);

        Sensor sensor = SensorManager.getInstance().getSensor(getFirstSensorId());
        if (sensor != null && !sensor.isDisabled()) {
            if (isPreview()) {
                drawPlaceholderLine(canvas, getFirstSensorColor());
            } else if (dataManager.hasSensorLine(getFirstSensorId())) {
                drawSeries(canvas, sensorLine, getFirstSensorColor(), false);
            }
        }

        Sensor secondSensor = SensorManager.getInstance().getSensor(getSecondSensorId());
        if (secondSensor != null && !secondSensor.isDisabled()) {
            if (isPreview()) {
                // In preview the second sensor gets the V-shaped placeholder, so it looks
                // different from the first sensor's placeholder.
                drawPlaceholderPeak(canvas, getSecondSensorColor());
            } else if (dataManager.hasSensorLine(getSecondSensorId())) {
                drawSeries(canvas, secondSensorLine, getSecondSensorColor(), false);
            }
        }
    }

    protected void drawPlaceholderPeak(Canvas canvas, int color) {
        long windowRange = this.windowRange;

        MetricSeries series = new MetricSeries();

        series.addSample(new RangedEvent(0, 20));
        series.addSample(new RangedEvent(windowRange / 2, 0));
        series.addSample(new RangedEvent(windowRange, 20));

        drawSeries(canvas, series, color, true);

    }

    /**
     * Subclasses can override this to turn off the cache; here it follows the size check in
     * onSizeChanged.
     */
    protected boolean canRenderCache() {
        return fitsOverlay;
    }

    protected void drawAxisX(Canvas canvas) {
        canvas.drawLine(getGraphOrigin().x, getGraphOrigin().y, getGraphOrigin().x + getGraphWidth(), getGraphOrigin().y,
                axisPaint);
    }

    protected void drawAxisY(Canvas canvas) {
        canvas.drawLine(getGraphOrigin().x, getGraphOrigin().y, getGraphOrigin().x, getGraphOrigin().y
                - getGraphHeight(), axisPaint);
    }

    /**
     * Draws the latest-value label only when the overlay is set to show it, with a fixed resource
     * string in preview.
     */
    protected void drawValue(Canvas canvas) {
        if (!getShowValue()) {
            return;
        }
        if (!isPreview()) {
            MetricSeries sensorLine = dataManager.getSensorLine(getDatalineId());

            if (sensorLine != null) {
                drawValueLabel(canvas, sensorLine);
            }
        } else {
            drawPreviewValue(canvas);
        }

    }

    protected void drawPreviewValue(Canvas canvas) {
        canvas.drawText(getResources().getString(R.string.preferences_overlay_preview_value),
                getGraphOrigin().x + getGraphWidth() / 2f,
                getGraphOrigin().y - valueTextY, valuePaint);

    }

    @Override
    public int[] getDataPoints() {
        // Returns the first and second sensor ids in that order; getDataRange and getDatalineId
        // index this array.
        return new int[] {
                getFirstSensorId(), getSecondSensorId()
        };
    }

    /**
     * Picks the single line to label: it returns an id only when exactly one of the two ids is -1
     * and the other has a line in the cache, and -1 otherwise, including when both sensors are
     * set.
     */
    protected int getDatalineId() {
        int[] dataPoints = getDataPoints();

        int datalineA = (dataPoints.length > 0) ? dataPoints[0] : -1;
        int datalineB = (dataPoints.length > 1) ? dataPoints[1] : -1;

        if (datalineA != -1 && datalineB == -1) {
            MetricSeries sensorLine = dataManager.getSensorLine(datalineA);

            if (sensorLine != null) {
                return datalineA;
            }
        } else if (datalineA == -1 && datalineB != -1) {
            MetricSeries sensorLine = dataManager.getSensorLine(datalineB);

            if (sensorLine != null) {
                return datalineB;
            }
        }

        return -1;
    }

    protected float getDrawableHeight() {
        return getHeight();
    }

    protected float getDrawableWidth() {
        return getWidth();
    }

    /**
     * Height left after the top and bottom margins; y values are scaled into this span above the
     * origin.
     */
    protected float getGraphHeight() {
        return (getHeight() - topMargin - bottomMargin);
    }

    /**
     * Created on the first call from the height at that moment, and reused until the size changes.
     */
    protected PointF getGraphOrigin() {
        if (graphOrigin == null) {
            graphOrigin = new PointF(leftMargin, (getHeight() - bottomMargin));
        }

        return graphOrigin;
    }

    public float getGraphScaling() {
        return graphScaling;
    }

    /**
     * Width left after the left and right margins; windowRange is spread across this span.
     */
    protected float getGraphWidth() {
        return (getWidth() - leftMargin - rightMargin);
    }

    protected StatisticsCache getOverlayDataManager() {
        return dataManager;
    }

    @Override
    protected float getOverlayHeightLarge() {
        return getResources().getDimension(R.dimen.overlay_graph_height_large);
    }

    @Override
    protected float getOverlayHeightNormal() {
        return getResources().getDimension(R.dimen.overlay_graph_height_normal);
    }

    @Override
    protected float getOverlayHeightSmall() {
        return getResources().getDimension(R.dimen.overlay_graph_height_small);
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return getResources().getDimension(R.dimen.overlay_graph_height_undefined);
    }

    @Override
    protected float getOverlayWidthLarge() {
        return getResources().getDimension(R.dimen.overlay_graph_width_large);
    }

    @Override
    protected float getOverlayWidthNormal() {
        return getResources().getDimension(R.dimen.overlay_graph_width_normal);
    }

    @Override
    protected float getOverlayWidthSmall() {
        return getResources().getDimension(R.dimen.overlay_graph_width_small);
    }

    @Override
    protected float getOverlayWidthUndefined() {
        return getResources().getDimension(R.dimen.overlay_graph_width_undefined);
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return getResources().getDimension(R.dimen.overlay_graph_height_xlarge);
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(R.dimen.overlay_graph_height_xxlarge);
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return getResources().getDimension(R.dimen.overlay_graph_width_xlarge);
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(R.dimen.overlay_graph_width_xxlarge);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The cached bitmap holds the old layout, so it is dropped before the base class handles
        // the change.
        cachedGraph = null;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawBackground(canvas);

        // do not draw graphs if the overlay is minimized
        if (isMinimized()) {
            // A minimised overlay draws no graph and clears the cache, so the next full frame
            // starts without a copy.
            cachedGraph = null;
        } else {
            if (bufferA != null && bufferB != null) {
                // Picks the buffer not drawn last frame, so drawCachedGraph can read the other
                // one, which is still held in cachedGraph.
                activeBuffer = (useBufferA) ? bufferA : bufferB;
                activeBuffer.eraseColor(getResources().getColor(R.color.transparent));
                useBufferA = !useBufferA;
                bufferCanvas.setBitmap(activeBuffer);
                drawTitle(bufferCanvas);
                drawAxisX(bufferCanvas);
                drawSensorLegends(bufferCanvas);
                drawGraphData(bufferCanvas);
                // The y axis and its labels are drawn after the data so they stay on top of the
                // series and the pasted slice.
                drawAxisY(bufferCanvas);
                drawYAxisLabels(bufferCanvas);
                canvas.drawBitmap(activeBuffer, 0, 0, null);
            } else {
                // Without buffers, activeBuffer stays null, so cachedGraph below becomes null and
                // no cached copy is used.
                drawTitle(canvas);
                drawAxisX(canvas);
                drawSensorLegends(canvas);
                drawGraphData(canvas);
                drawAxisY(canvas);
                drawYAxisLabels(canvas);
            }
            // Drawn on the view canvas rather than the buffer, so the value text never ends up in
            // the cached bitmap.
            drawValue(canvas);
            cachedGraph = activeBuffer;
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Buffers are only made for sizes between 0 and Short.MAX_VALUE; other sizes leave the
        // existing buffers as they are.
        if (w > 0 && h > 0 && (w < Short.MAX_VALUE) && (h < Short.MAX_VALUE)) {
            bufferA = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferB = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Force a full redraw on the next draw pass
        needsRedraw = true;
        // Clearing the origin makes getGraphOrigin rebuild it from the new height.
        graphOrigin = null;

        // Only use the cached graph when the view fits within the overlay size
        fitsOverlay = !(w > getOverlayWidth() || h > getOverlayHeight());
    }
}
