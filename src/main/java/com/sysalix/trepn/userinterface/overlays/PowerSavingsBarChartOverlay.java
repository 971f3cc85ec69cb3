/*
 * A one-bar chart overlay that shows how much lower one of two configured sensor readings is than
 * the other, as a percentage. bindDataPoint keeps the latest display value of each sensor whose id
 * matches the first or second data point saved in the overlay's private preferences file, named by
 * its overlay id. onDraw turns the two values into (max − min) / max and draws a single bar with a
 * pointer and a percent label. While either value is not positive, it draws a three-line text
 * message instead. Preview mode always draws a fixed 75% bar.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.battery.Sensor;

public class PowerSavingsBarChartOverlay extends BarChartOverlay {

    private static final String TAG = BarChartOverlay.class.getSimpleName();

    /**
     * Latest display value for the first configured sensor. It stays 0 until a point arrives,
     * which keeps onDraw on the text message.
     */
    private int firstDataPointValue;
    /**
     * Latest display value for the second configured sensor, with the same zero default.
     */
    private int secondDataPointValue;

    public PowerSavingsBarChartOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerSavingsBarChartOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PowerSavingsBarChartOverlay(Context context) {
        super(context);
    }

    public PowerSavingsBarChartOverlay(int overlayId,
            Context context, AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public PowerSavingsBarChartOverlay(int overlayId,
            Context context, AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public PowerSavingsBarChartOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }

    /**
     * The bar uses the saved first-data-point color, or the default color if none is saved. Its
     * height is the scaling fraction times percentLabel times the graph height, so percentLabel 1
     * reaches the same line that drawBarLabel uses for its text.
     */
    private void drawBar(Canvas canvas, float percentLabel) {
        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        int color = view.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        // The bar starts one sixth of the graph width right of the origin and is two thirds wide,
        // leaving one sixth free on each side (1/6 + 2/3 + 1/6 = 1).
        float left = (getGraphOrigin().x + getXAxisSpacing());
        float bottom = getGraphOrigin().y;
        float right = left + getBarWidth();
        // Canvas y grows downward, so subtracting from origin.y moves the top edge up. For
        // example, percentLabel 0.5 on a 200 px graph puts the top 100 px times the scaling
        // fraction above the origin.
        float top = (getGraphOrigin().y - getResources().getFraction(R.dimen.overlay_graph_scaling, 1, 1) * percentLabel * getGraphHeight());

        canvas.drawRect(left, top, right, bottom, paint);
        drawBarLabel(canvas, percentLabel, left, right, top);
    }

    private void drawBarLabel(Canvas canvas, float percentLabel, float left, float right, float top) {
        // yAxis is the top of the scaled graph area. The label sits 0.03 of the view height above
        // it, whatever the bar's height.
        float yAxis = getGraphOrigin().y - getGraphHeight() * getResources().getFraction(R.dimen.overlay_graph_scaling, 1, 1);
        float centerX = (left + right) / 2.0f;

        // The pointer and arrow head are drawn only for bars above 5%. The head is 0.06 wide and
        // 0.04 tall as shares of the view size; the graph geometry itself is in pixels.
        if (percentLabel > 0.05) {
            Paint pointerPaint = new Paint();
            pointerPaint.setColor(Color.WHITE);
            pointerPaint.setAntiAlias(true);
            canvas.drawLine(centerX, getGraphOrigin().y, centerX, top, pointerPaint);
            Path pointerArrow = new Path();
            pointerArrow.moveTo(centerX, top);
            pointerArrow.lineTo(centerX + 0.03f * getWidth(), top + 0.04f * getHeight());
            pointerArrow.lineTo(centerX - 0.03f * getWidth(), top + 0.04f * getHeight());
            canvas.drawPath(pointerArrow, pointerPaint);
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextScaleX(getTextScale());
        paint.setTextSize(0.08f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);

        // Rounds to the nearest whole percent: 0.374 becomes 37 and 0.375 becomes 38.
        int roundedPercentage = Math.round(percentLabel * 100);
        String label = String.valueOf(roundedPercentage) + "%";
        // centerX is in pixels, so it is divided by the view width, like the y value.
        drawTextAt(canvas, label, centerX / getWidth(), yAxis / getHeight() - 0.03f, paint);
    }

    /**
     * Two thirds of the graph width, centered by the one-sixth offset from getXAxisSpacing.
     */
    private float getBarWidth() {
        return 2 * getGraphWidth() / 3;
    }

    private float getXAxisSpacing() {
        return getGraphWidth() / 6;
    }

    private void drawYAxisLabels(Canvas canvas) {
        Paint yAxisLabelPaint = new Paint();
        yAxisLabelPaint.setColor(Color.CYAN);
        yAxisLabelPaint.setTextScaleX(getTextScale());
        yAxisLabelPaint.setTextSize(0.07f);
        yAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        yAxisLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        yAxisLabelPaint.setAntiAlias(true);

        // drawTextAt takes shares of the view size, so the pixel geometry is divided down.
        float labelX = (getGraphOrigin().x + getGraphWidth() / 2) / getWidth();
        // The middle line sits half the graph height down from the top of the view, not from the
        // origin. The other two lines are 0.1 of the view height above and below it.
        float labelY = getGraphHeight() / 2 / getHeight();
        drawTextAt(canvas, "One core", labelX, labelY - 0.1f, yAxisLabelPaint);
        drawTextAt(canvas, "powered", labelX, labelY, yAxisLabelPaint);
        drawTextAt(canvas, "down", labelX, labelY + 0.1f, yAxisLabelPaint);
    }

    @Override
    public void bindDataPoint(Sensor sensor, TimedEvent point) {
        // A null sensor or null point is ignored. It is logged only when the mock-sensor flag is
        // on.
        if (sensor == null) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null sensor to overlay %d.",
                        new Object[] {Integer.valueOf(getOverlayId())});
            }

            return;
        }

        if (point == null) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null point to overlay %d.",
                        new Object[] {Integer.valueOf(getOverlayId())});
            }

            return;
        }

        // Both ids are read from preferences on every call, with -1 when unset. A sensor whose id
        // matches both slots updates both values.
        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        int firstSecondDataPointId = view.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point),
                -1);
        int secondDataPointId = view.getInt(getResources().getString(R.string.preferences_saved_overlay_second_data_point),
                -1);
        if (sensor.getId() == firstSecondDataPointId) {
            firstDataPointValue = point.getDisplayValue();
        }
        if (sensor.getId() == secondDataPointId) {
            secondDataPointValue = point.getDisplayValue();
        }
    }

    @Override
    public boolean isDataPointEnabled(int sensorId) {
        // Uses the same lookup as bindDataPoint. With nothing saved, only id -1 counts as enabled.
        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        int firstSecondDataPointId = view.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point),
                -1);
        int secondDataPointId = view.getInt(getResources().getString(R.string.preferences_saved_overlay_second_data_point),
                -1);
        return  sensorId == firstSecondDataPointId || sensorId == secondDataPointId;
    }

    @Override
    public int[] getDataPoints() {
        SharedPreferences view = getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
        // Always two entries, first then second, with -1 for any slot not yet saved.
        return new int[] {
                view.getInt(getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1),
                view.getInt(getResources().getString(R.string.preferences_saved_overlay_second_data_point), -1)
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (!isMinimized()) {
            drawTitle(canvas);

            if (isPreview()) {
                drawBar(canvas, 0.75f);
            } else {
                // Both values must be positive, which also keeps max above zero for the division
                // below.
                if (firstDataPointValue > 0 && secondDataPointValue > 0) {
                    int max = firstDataPointValue > secondDataPointValue ? firstDataPointValue
                            : secondDataPointValue;
                    int min = firstDataPointValue > secondDataPointValue ? secondDataPointValue
                            : firstDataPointValue;

                    // The order of the two sensors does not matter. For example, 200 and 150 give
                    // (200 − 150) / 200 = 0.25, drawn as a 25% bar.
                    float label = (float)(max - min) / max;
                    drawBar(canvas, label);
                } else {
                    drawYAxisLabels(canvas);
                }
            }

            // The axes are drawn after the bar or message, so they sit on top. The tap-to-edit
            // hint appears only after one press.
            drawAxisX(canvas);
            drawAxisY(canvas);
            if (isPressedOnce()) {
                drawTapToEditHint(canvas);
            }
        }
    }
}
