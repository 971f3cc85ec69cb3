/*
 * Draws up to two vertical bars, one for each of the overlay's two sensors, each showing the
 * latest value as a fraction of the largest value seen so far. bindDataPoint records the latest
 * scaled value and a running maximum per sensor. When both sensors share a metric type, it merges
 * the two maxima so the bars are comparable. initialize reads bar slots, widths, margins and
 * preview heights as fractions of the graph width, and must run before drawing. onDraw paints
 * background, title, bars, axes and legends, but only background and overlay when minimized.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;

public class BarChartOverlay extends GraphOverlay {
    /** The TAG used when logging */
    private static final String TAG = BarChartOverlay.class.getSimpleName();

    /**
     * Slot index of each bar; slot n starts at margin + n * (margin + barWidth) of the graph
     * width.
     */
    private int firstPosition;
    private int secondPosition;
    /**
     * Horizontal middle of each bar as a fraction of graph width, used to centre the legends.
     */
    private float firstCenter;
    private float secondCenter;
    /**
     * Fixed bar heights drawn in preview mode instead of real data.
     */
    private float firstPreviewPoint;
    private float secondPreviewPoint;
    /**
     * Latest value of each sensor after dividing by its metric scale.
     */
    private int firstValue;
    private int secondValue;
    /**
     * Gap and bar width, both as fractions of the graph width.
     */
    private float margin;
    private float barWidth;
    private MetricType firstUnit;
    private MetricType secondUnit;
    private Paint legendPaint;
    /**
     * Running maxima that bar heights are divided by. They only grow, and a bar is not drawn while
     * its maximum is 0.
     */
    private long firstMax = 0;
    private long secondMax = 0;

    public BarChartOverlay(int overlayId, Context context, AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public BarChartOverlay(int overlayId, Context context, AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public BarChartOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }
    
    public BarChartOverlay(Context context) {
        super(context);
    }

    public BarChartOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChartOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws one bar from the graph baseline upward, and nothing for a negative height. Example
     * with margin 0.1 and barWidth 0.3: position 1 spans 0.5 to 0.8 of the graph width, and height
     * 0.25 rises a quarter of the scaled graph height.
     */
    private void drawBar(Canvas canvas, int position, float height, int color) {
        if (height < 0) {
            return;
        }
        
        Paint bar = new Paint();
        bar.setStyle(Paint.Style.FILL_AND_STROKE);
        bar.setAntiAlias(true);
        bar.setColor(color);
        float startX = getGraphOrigin().x + (margin + position * (margin + barWidth)) * getGraphWidth();
        float startY = getGraphOrigin().y;
        float endX = startX + (barWidth * getGraphWidth());
        // Screen y grows downward, so the top edge is origin y minus the scaled height.
        float endY = startY - (height * getGraphHeight() * getGraphScaling());
        
        canvas.drawRect(startX, endY, endX, startY, bar);
    }
    
    private void drawFirstPreview(Canvas canvas, int color) {
        drawBar(canvas, firstPosition, firstPreviewPoint, color);
    }

    private void drawSecondPreview(Canvas canvas, int color) {
        drawBar(canvas, secondPosition, secondPreviewPoint, color);
    }
    
    /**
     * This draws the bars: the fixed preview heights in preview mode, otherwise value / max.
     * Example: value 30 with max 120 gives a bar of 0.25. Disabled or unknown sensors get no bar.
     */
    private void drawYAxisLabels(Canvas canvas) {
        int color = getFirstSensorColor();
        Sensor sensor = (SensorManager.getInstance().getSensor(getFirstSensorId()));
        
        if (sensor != null && !sensor.isDisabled()) {
            if (isPreview()) {
                drawFirstPreview(canvas, color);
            } else {
                // Skipping a zero maximum avoids dividing by zero before any positive value has
                // arrived.
                if (firstMax > 0) {
                    float relativeHeight = firstValue / (float)firstMax;
                    drawBar(canvas, firstPosition, relativeHeight, color);
                }
            }
        }

        color = getSecondSensorColor();
        sensor = (SensorManager.getInstance().getSensor(getSecondSensorId()));
        
        if (sensor != null && !sensor.isDisabled()) {
            if (isPreview()) {
                drawSecondPreview(canvas, color);
            } else {
                if (secondMax > 0) {
                    float relativeHeight = secondValue / (float)secondMax;
                    drawBar(canvas, secondPosition, relativeHeight, color);
                }
            }
        }
    }
    
    @Override
    public void initialize() {
        super.initialize();
        
        firstPosition = getResources().getInteger(R.integer.overlay_bar_chart_first_overlay_position);
        secondPosition = getResources().getInteger(R.integer.overlay_bar_chart_second_overlay_position);
        // A base of 1 returns each fraction resource as written.
        firstPreviewPoint = getResources().getFraction(R.dimen.overlay_bar_chart_first_preview_point, 1, 1);
        secondPreviewPoint = getResources().getFraction(R.dimen.overlay_bar_chart_second_preview_point, 1, 1);
        margin = getResources().getFraction(R.dimen.overlay_bar_chart_margin, 1, 1);
        barWidth = getResources().getFraction(R.dimen.overlay_bar_chart_bar_width, 1, 1);
        // Example with margin 0.1 and barWidth 0.3: slot 0 centres at 0.1 + 0 + 0.15 = 0.25.
        firstCenter = margin + firstPosition * (margin + barWidth) + (barWidth / 2);
        secondCenter = margin + secondPosition * (margin + barWidth) + (barWidth / 2);
        
        legendPaint = new Paint();
        legendPaint.setColor(getResources().getColor(R.color.overlay_bar_chart_text));
        legendPaint.setTextSize(getResources().getDimension(R.dimen.overlay_bar_chart_legend_text_size));
        legendPaint.setTextAlign(Paint.Align.CENTER);
        legendPaint.setAntiAlias(true);
    }

    @Override
    protected void drawSensorLegends(Canvas canvas) {
        Sensor sensor = (SensorManager.getInstance().getSensor(getFirstSensorId()));

        // Legends sit halfway between the graph baseline and the bottom of the view.
        float originY = ((getHeight() + getGraphOrigin().y) / 2);
        
        if (sensor != null && !sensor.isDisabled()) {
            // The text is centred on the bar's middle because legendPaint aligns to CENTER.
            float x = getGraphOrigin().x + getGraphWidth() * firstCenter;
            canvas.drawText(sensor.getDisplayName(), x, originY, legendPaint);
        }
        
        sensor = SensorManager.getInstance().getSensor(getSecondSensorId());
        
        if (sensor != null && !sensor.isDisabled()) {
            float x = getGraphOrigin().x + getGraphWidth() * secondCenter;
            canvas.drawText(sensor.getDisplayName(), x, originY, legendPaint);
        }
    }
    
    @Override
    public void bindDataPoint(Sensor sensor, TimedEvent point) {
        // Null sensors or points are dropped, and they are logged only when
        // TrepnLog.isMockSensor() is true.
        if (sensor == null) {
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
        
        // Integer division truncates: a display value of 2500 with scale 1000 stores 2. A sensor
        // matching both ids updates both bars.
        if (sensor.getId() == getFirstSensorId()) {
            firstUnit = sensor.getMetricType();
            firstValue = point.getDisplayValue() / firstUnit.getScale();
            
            if (firstValue > firstMax) {
                firstMax = firstValue;
            }
        }

        if (sensor.getId() == getSecondSensorId()) {
            secondUnit = sensor.getMetricType();
            secondValue = point.getDisplayValue() / secondUnit.getScale();
                        
            if (secondValue > secondMax) {
                secondMax = secondValue;
            }
        }
        
        // With the same metric type, both bars share the larger maximum so their heights compare.
        // This also holds before any data arrives, when both units are null and both maxima are
        // still 0.
        if (firstUnit == secondUnit) {
            long maxValue = Math.max(firstMax, secondMax);
            firstMax = secondMax = maxValue;
        }
    }

    /**
     * Each size getter returns the dimension resource for one screen size class, in pixels.
     */
    @Override
    protected float getOverlayHeightLarge() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_height_large);
    }

    @Override
    protected float getOverlayHeightNormal() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_height_normal);
    }

    @Override
    protected float getOverlayHeightSmall() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_height_small);
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_height_undefined);
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_height_xlarge);
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_height_xxlarge);
    }

    @Override
    protected float getOverlayWidthLarge() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_width_large);
    }

    @Override
    protected float getOverlayWidthNormal() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_width_normal);
    }

    @Override
    protected float getOverlayWidthSmall() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_width_small);
    }

    @Override
    protected float getOverlayWidthUndefined() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_width_undefined);
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_width_xlarge);
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(R.dimen.overlay_bar_chart_width_xxlarge);
    }
    
    /**
     * The background is painted first so the rest draws over it, and drawOverlay runs even when
     * minimized.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (!isMinimized()) {
            drawTitle(canvas);
            drawYAxisLabels(canvas);
            drawAxisX(canvas);
            drawAxisY(canvas);
            drawSensorLegends(canvas);
        }
        
        drawOverlay(canvas);
    }
}
