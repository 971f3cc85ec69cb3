/*
 * Plots a network-traffic series as a graph and adds min, max and average labels computed over a
 * configurable stats window. On each bindDataPoint, after the base class handles the point, it
 * queries StorageManager for the span of statsInterval × 1000 timestamp units ending at the
 * point's time. It then recomputes the four stats fields from the series whose id matches the
 * sensor. drawValue prints three of them through drawLabel, and getDataRange uses recentMaxValue
 * to size the y range. statsInterval is loaded in initialize only under database storage, so
 * otherwise it stays 0.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.battery.Sensor;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Collections;
import java.util.List;

public class NetworkTrafficGraphOverlay extends GraphOverlay {

    /**
     * Stats window length. It is multiplied by 1000L before being subtracted from the point's
     * timestamp, and stays 0 outside database storage, which makes the query start and end at the
     * same time.
     */
    private int statsInterval;
    /**
     * Min, max and average of the matched series' display values, plus the largest value with a
     * timestamp at or after displayStart. All four are written together in bindDataPoint and read
     * by drawValue and getDataRange.
     */
    private float minValue;
    private float maxValue;
    private float avgValue;
    private float recentMaxValue;

    public NetworkTrafficGraphOverlay(int overlayId, Context context,
            AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public NetworkTrafficGraphOverlay(int overlayId, Context context,
            AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public NetworkTrafficGraphOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }

    public NetworkTrafficGraphOverlay(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    public NetworkTrafficGraphOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkTrafficGraphOverlay(Context context) {
        super(context);
    }

    /**
     * The y range grows to fit the recent peak but never drops below the metric type's initial
     * max; for example, a recent peak of 300 with an initial max of 1000 gives 1000.
     */
    @Override protected long getDataRange(MetricSeries series) {
        return Math.max((long) recentMaxValue, series.getType().getInitialMax());
    }

    @Override protected void initialize() {
        super.initialize();

        SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext());
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The interval is read from the app's default preferences, not from this overlay's own
        // preference file, so every overlay of this kind reads the same setting.
        if (appPreferences.isDatabaseStorage(getContext())) {
            statsInterval = sharedPreferences.getInt(
                    getResources().
                        getString(R.string.preferences_saved_general_overlay_stats_interval),
                     getResources().
                        getInteger(R.integer.preferences_general_default_overlay_stats_interval)
                    );
        }
    }

    protected void drawLabel(final Canvas canvas, final MetricType type,
            final String label, final float value, final float x,
                final float y, final float fontSize) {

        // The value color comes from this overlay's own preference file, named after its id, with
        // the color resource as the default.
        SharedPreferences sharedPreferences =
            getContext().getSharedPreferences(
                    Integer.toString(getOverlayId()),
                    Context.MODE_PRIVATE);

        int color = sharedPreferences.getInt(
           getResources().getString(R.string.preferences_saved_overlay_value_color),
           getResources().getColor(R.color.preferences_overlay_default_value_color));

        Paint renderer = new Paint();
        renderer.setColor(color);
        renderer.setTextSize(fontSize);

        // Scale the text horizontally by the drawable's aspect ratio
        float scale = 1.0f * getDrawableHeight() / getDrawableWidth();
        renderer.setTextScaleX(scale);

        renderer.setTextAlign(Paint.Align.LEFT);
        renderer.setTypeface(Typeface.DEFAULT_BOLD);
        renderer.setAntiAlias(true);

        String formattedValue = "";
        // One formatter is shared by all branches: it starts at exactly two fraction digits, and
        // each branch that needs another precision resets both limits. The default constructor
        // follows the device locale for grouping and decimal separators.
        DecimalFormat formatedValues = new DecimalFormat();
        formatedValues.setMinimumFractionDigits(2);
        formatedValues.setMaximumFractionDigits(2);

        // CPU frequency is divided by 1000 × scale to express it in gigahertz. Readings from 1.95
        // to 2.0, 2.25 to 2.3 and 2.45 to 2.5 print as 2.00, 2.30 or 2.50. So 2.47 prints 2.50,
        // while 2.51 goes through the two-digit formatter as 2.51.
        if (type == MetricType.CPU_FREQUENCY) {
                float tempFreq = value/(1000 * type.getScale());
                if ( (tempFreq >= 1.95f) && (tempFreq <= 2.0f)) {
                    formattedValue = "2.00" +
                            getResources().getString(R.string.gigahertz);
                } else if ( (tempFreq >= 2.25f) && (tempFreq <= 2.3f) ) {
                    formattedValue = "2.30" +
                            getResources().getString(R.string.gigahertz);
                } else if ( (tempFreq >= 2.45f) && (tempFreq <= 2.5f) ) {
                    formattedValue = "2.50" +
                            getResources().getString(R.string.gigahertz);
                } else {
                    formattedValue =
                        String.valueOf(formatedValues.format(tempFreq)) +
                        getResources().getString(R.string.gigahertz);
                }
         } else if (type == MetricType.CPU_LOAD ||
                    type == MetricType.GPU_LOAD) {
                 // The cast applies to value before the division by scale, and %1$3d pads with
                 // leading spaces to three characters, so 5 shows as "  5" before the percent
                 // string.
                 formattedValue = String.valueOf(String.format("%1$3d",
                                 (int) value/type.getScale()))
                                 + getResources().getString(R.string.percent);
         } else if (type == MetricType.GPU_FREQUENCY ||
                    type == MetricType.BUS_FREQUENCY ||
                    type == MetricType.MEMORY_FREQUENCY) {
             float tempFreq = value/type.getScale();
             // At 1000 and above the value prints in gigahertz with two decimals, and below that
             // as whole megahertz; for example, 1250 gives 1.25 and 800 gives 800.
             if (tempFreq >= 1000) {
                 formattedValue =
                     String.valueOf(formatedValues.format(tempFreq/1000)) +
                     getResources().getString(R.string.gigahertz);
             } else {
                 formatedValues.setMinimumFractionDigits(
                                 0);
                 formatedValues.setMaximumFractionDigits(
                                 0);
                 formattedValue =
                     String.valueOf(formatedValues.format(tempFreq)) +
                     getResources().getString(R.string.megahertz);
             }
         } else if (type == MetricType.MEMORY_USAGE) {
             float tempMem = value/type.getScale();
             // Memory switches to gigabytes at 1024; for example, 1536 prints 1.50, while smaller
             // values print as whole megabytes.
             if (tempMem >= 1024) {
                 formattedValue =
                     String.valueOf(formatedValues.format(tempMem/1024)) +
                     getResources().getString(R.string.gigabytes);
             } else {
                 formatedValues.setMinimumFractionDigits(
                                 0);
                 formatedValues.setMaximumFractionDigits(
                                 0);
                 formattedValue =
                     String.valueOf(formatedValues.format(tempMem)) +
                     getResources().getString(R.string.megabytes);
             }
         } else if (type == MetricType.POWER) {
             float tempPower = value/type.getScale();
             // Values up to the watts threshold resource print as whole milliwatts. Above it, the
             // raw value is divided by scale × 1000 and printed with two decimals in watts.
             if (tempPower <=
                    getResources().
                        getInteger(R.integer.overlay_graph_watts_threshold)) {
                 formatedValues.setMinimumFractionDigits(
                                 0);
                 formatedValues.setMaximumFractionDigits(
                                 0);
                 formattedValue =
                     String.valueOf(formatedValues.format(tempPower)) +
                     getResources().getString(R.string.milliwatts);
             } else {
                 formattedValue =
                     String.valueOf(formatedValues.format(
                                 value/(type.getScale() * 1000))) +
                     getResources().getString(R.string.watts);
             }
         } else if (type == MetricType.VOLTAGE) {
             float tempVoltage = value/type.getScale();
             formatedValues.setMinimumFractionDigits(
                             1);
             formatedValues.setMaximumFractionDigits(
                             1);
             formattedValue =
                 String.valueOf(formatedValues.format(tempVoltage)) + " V";
         } else if (type == MetricType.CURRENT
                        || type == MetricType.BATTERY) {
             float tempCurrent = value/type.getScale();
             // Same split as power, using the amps threshold: whole milliamps up to it, and amps
             // with two decimals above it.
             if (tempCurrent <=
                   getResources().
                      getInteger(R.integer.overlay_graph_amps_threshold)) {
                 formatedValues.setMinimumFractionDigits(
                                 0);
                 formatedValues.setMaximumFractionDigits(
                                 0);
                 formattedValue =
                     String.valueOf(formatedValues.format(tempCurrent)) +
                     getResources().getString(R.string.milliamps);
             } else {
                 formattedValue =
                     String.valueOf(formatedValues.format(
                                 value / (type.getScale() * 1000))) +
                     getResources().getString(R.string.amps);
             }
         } else if (type == MetricType.WAKELOCKS
                        || type == MetricType.WIFILOCKS
                        || type == MetricType.APPLICATION_STATE) {
             float solLabel = value/type.getScale();
             // At or above the notation threshold, counts use one digit after the point in
             // scientific form, so 12345 prints 1.2E4; below it they print as whole numbers
             // without a unit.
             DecimalFormat f = new DecimalFormat("0.0E0");
             if (solLabel >= getResources().
                                 getInteger(R.integer.overlay_graph_label_exponential_notation_threshold)) {
                 formattedValue = f.format(solLabel);
             } else {
                 formatedValues.setMinimumFractionDigits(
                                     0);
                 formatedValues.setMaximumFractionDigits(
                                     0);
                 formattedValue =
                     formatedValues.format(solLabel);
             }
         } else if(type == MetricType.DELTA) {
             // Delta and traffic speed both keep two decimals and append the type's short unit
             // after a space.
             formatedValues.setMinimumFractionDigits(
                     2);
             formatedValues.setMaximumFractionDigits(
                     2);
             formattedValue =
                 String.valueOf(formatedValues.format(value/type.getScale())) + " " +
                     type.getShortUnit();
         } else if (type == MetricType.NETWORK_TRAFFIC_SPEED) {
            formatedValues.setMinimumFractionDigits(
                    2);
            formatedValues.setMaximumFractionDigits(
                    2);
            formattedValue =
                String.valueOf(formatedValues.format(value/type.getScale())) + " " +
                    type.getShortUnit();
         } else {
             // Any other type prints as a whole number followed by its short unit.
             formatedValues.setMinimumFractionDigits(
                             0);
             formatedValues.setMaximumFractionDigits(
                             0);
             formattedValue =
                 String.valueOf(formatedValues.format(value/type.getScale())) + " " +
                 type.getShortUnit();
         }

        // The label is drawn left-aligned at a fixed x fraction, while the value is right-aligned
        // at the caller's x, so values of different lengths share a right edge on the same row.
        drawTextAt(canvas, label, getResources().getFraction(
                R.dimen.overlay_network_traffic_label_x, 1, 1), y, renderer);

        renderer.setTextAlign(Paint.Align.RIGHT);
        drawTextAt(canvas, formattedValue, x, y, renderer);
    }

    @Override public void bindDataPoint(Sensor sensor, TimedEvent dataPoint) {
        super.bindDataPoint(sensor, dataPoint);

        if( sensor != null) {
            // Events at or after displayStart feed recentMaxValue. statsInterval is widened to
            // long by 1000L before multiplying, and the query start is clamped at 0.
            long displayStart = dataPoint.getTimestamp() - windowRange;
            long endTime = dataPoint.getTimestamp();
            long startTime = Math.max(endTime - (statsInterval * 1000L), 0L);
            List<MetricSeries> seriesSet;
            MetricSeries series = null;
            seriesSet = (List<MetricSeries>)
                 StorageManager.getCallbacks().queryAverages(startTime,
                                                             endTime,
                                                             1L);
            // series ends null unless an id matches. In that case the previous stats are kept.
            // With no store (storage mode none) there is nothing to match.
            Iterator<MetricSeries> i = (seriesSet != null) ? seriesSet.iterator()
                    : Collections.<MetricSeries>emptyIterator();
            while (i.hasNext()) {
                series = i.next();
                if (series.getSeriesId() == sensor.getSensorId()) {
                    break;
                } else {
                    series = null;
                }
            }
            if( series != null) {
                int    sum        = 0;
                long   timestamp  = 0;
                int    value      = 0;
                // min starts at Integer.MAX_VALUE and max at 0, so an all-negative series reports
                // a max of 0 and an empty one leaves min at Integer.MAX_VALUE.
                int    min        = Integer.MAX_VALUE;
                int    max        = 0;
                int    recentMax  = 0;

                // size comes from the series lock and divides the sum; an empty series gives 0/0,
                // which in float arithmetic is NaN.
                int size = series.getLock().size();
                series.lockRead();
                // The pass runs between lockRead and unlockRead, so it reads the series under its
                // read lock.
                for (TimedEvent event: (Iterable<TimedEvent>) series) {
                    value = event.getDisplayValue();
                    if (value < min)        min = value;
                    if (value > max)        max = value;
                    timestamp = event.getTimestamp();
                    if ( (timestamp >= displayStart) && (value > recentMax) ) {
                        recentMax = value;
                    }
                    sum += value;
                }
                series.unlockRead();

                // All four fields are replaced from this pass; for example, values 4, 10 and 7
                // with only 7 at or after displayStart give min 4, max 10, average 7 when size is
                // 3, and a recent max of 7.
                minValue       = min;
                maxValue       = max;
                avgValue       = (float) sum / (float) size;
                recentMaxValue = recentMax;
            }
        }
    }

    @Override protected boolean canRenderCache() {
        return false;
    }

    @Override public boolean isFullscreenCheck() {
        return true;
    }

    /**
     * Draws only when the show-value preference is on. Min, max and average labels are added only
     * when the overlay's series has data. Their y offsets are subtracted, placing them above the
     * graph origin. Positions are shares of the view size, as drawLabel draws with
     * drawTextAt.
     */
    @Override protected void drawValue(final Canvas canvas) {
        SharedPreferences sharedPreferences = getContext().
          getSharedPreferences(Integer.toString(getOverlayId()),
          Context.MODE_PRIVATE);

        String showLoad =
            getResources().
               getString(R.string.preferences_saved_overlay_show_value);

        boolean defaultShowLoad =
            getResources().
               getBoolean(R.bool.preferences_overlay_default_show_value);

        if (sharedPreferences.getBoolean(showLoad, defaultShowLoad)) {

            // Preview mode has no real series, so drawPreviewValue draws a placeholder instead.
            if (isPreview() == false) {
                MetricSeries series =
                    getOverlayDataManager().getSensorLine(getDatalineId());
                if (series != null) {
                    // The base label for the current value comes first; min, max and average rows
                    // follow only when the series holds data.
                    super.drawValueLabel(canvas, series);
                    if (series.getLock().size() > 0)  {
                        MetricType type = series.getType();
                        // x turns the origin from pixels into a share of the view width and adds
                        // the label offset. y does the same for height but subtracts its offset;
                        // for example, origin y 300 in a 400-pixel view with offset 0.1 gives
                        // 0.65. The font size is also a fraction resource.
                        drawLabel(canvas, type, getResources().getString(R.string.overlay_network_traffic_min), minValue,
                                getGraphOrigin().x / getWidth() + getResources().getFraction(R.dimen.overlay_network_traffic_min_value_text_x, 1, 1) ,
                                getGraphOrigin().y / getHeight() - getResources().getFraction(R.dimen.overlay_network_traffic_min_value_text_y, 1, 1),
                                getResources().getFraction(R.dimen.overlay_network_traffic_value_text_size, 1, 1));
                        drawLabel(canvas, series.getType(), getResources().getString(R.string.overlay_network_traffic_max), maxValue,
                                getGraphOrigin().x / getWidth() + getResources().getFraction(R.dimen.overlay_network_traffic_max_value_text_x, 1, 1),
                                getGraphOrigin().y / getHeight() - getResources().getFraction(R.dimen.overlay_network_traffic_max_value_text_y, 1, 1),
                                getResources().getFraction(R.dimen.overlay_network_traffic_value_text_size, 1, 1));
                        drawLabel(canvas, series.getType(), getResources().getString(R.string.overlay_network_traffic_avg), avgValue,
                                getGraphOrigin().x / getWidth() + getResources().getFraction(R.dimen.overlay_network_traffic_average_value_text_x, 1, 1),
                                getGraphOrigin().y / getHeight() - getResources().getFraction(R.dimen.overlay_network_traffic_average_value_text_y, 1, 1),
                                getResources().getFraction(R.dimen.overlay_network_traffic_value_text_size, 1, 1));
                    }
                }
            } else {
                drawPreviewValue(canvas);
            }
        }
    }
}
