/*
 * Draws a gauge dial: a black arc of arcRange degrees centred on the top of the view, a
 * colour-graded wedge filled up to the needle, 21 ticks and a needle from rim to centre.
 * bindDataPoint turns a sensor reading into a fraction of the metric's default maximum and
 * animates needlePosition toward it with an ObjectAnimator. Each animation frame calls
 * setNeedlePosition, which invalidates the view so onDraw repaints at the new angle. Geometry and
 * paints are read from resources by loadResources, which every constructor calls.
 */
package com.sysalix.trepn.userinterface.preset;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

public class SpeedometerView extends OverlayBaseView {
    /**
     * Start of the gauge in canvas degrees, which count clockwise from three o'clock. It is
     * derived so that the arc's midpoint always lands at 270, straight up.
     */
    private float startAngle;
    private float arcRange;

    private float majorTickLength;
    private float minorTickLength;
    private float tickStrokeWidth;
    private float dialRadius;
    private float strokeWidth;

    private int blackColor;
    private int fillColor;

    private Paint strokePaint;
    private Paint gradientPaint;
    private Paint fillPaint;

    private int currentValue = 0;
    /**
     * Starts at 1 so the initial needle fraction 0/1 is 0 without dividing by zero.
     */
    private long maxValue = 1;

    /**
     * Fraction of the arc the needle covers: 0 is the counter-clockwise end and 1 is the clockwise
     * end.
     */
    private float needlePosition;
    private ObjectAnimator needleAnimator;

    private int sensorDataState;

    public SpeedometerView(int sensorDataState, Context context) {
        super(context);
        loadResources(context);
    }

    public SpeedometerView(int sensorDataState, Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    public SpeedometerView(int sensorDataState, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources(context);
    }
    
    public SpeedometerView(Context context) {
        super(context);
        loadResources(context);
    }

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources(context);
    }

    public SpeedometerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadResources(context);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDial(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch event
        return true;
    }

    private void drawDial(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;

        // Worked example: width 400, height 300 and strokeWidth 10 give boundingSize 290 and
        // halfSize 145. The wider side shifts left and right by 50, so the rect is (60, 10, 340,
        // 290), centred on (200, 150).
        float usableWidth = width - strokeWidth;
        float usableHeight = height - strokeWidth;
        float boundingSize = Math.min(usableWidth, usableHeight);
        float halfSize = boundingSize / 2.0f;
        float left = strokeWidth;
        float top = strokeWidth;
        float right = boundingSize;
        float bottom = boundingSize;

        if (width > height) {
            left += (width - height) / 2;
            right = right + ((width - height) / 2);
        } else {
            top += (height - width) / 2;
            bottom = bottom + ((height - width) / 2);
        }

        RectF arc = new RectF(left, top, right, bottom);

        // Reset on every frame because the tick loop below leaves the paint at tickStrokeWidth.
        strokePaint.setStrokeWidth(strokeWidth);

        canvas.save();

        // SweepGradient colours start at angle 0 of the canvas frame. Rotating by arcRange/2 and
        // starting the wedge at startAngle - arcRange/2 keeps the wedge at startAngle on screen.
        // With arcRange 270, the gradient's green start lands at 135, where the gauge begins.
        canvas.rotate(arcRange / 2.0f, centerX, centerY);
        
        int[] colors = new int[] {
                Color.GREEN,
                Color.YELLOW,
                Color.YELLOW,
                getResources().getColor(R.color.orange),
                Color.RED
        };
        // Positions are fractions of a full 360-degree turn, not of arcRange. With arcRange 270, a
        // full wedge spans 0 to 0.75 and ends between orange and red.
        float[] positions = new float[] {0.0f, 0.3f, 0.4f, 0.67f, 1.0f};
        SweepGradient gradientShader = new SweepGradient(centerX, centerY, colors, positions);
        gradientPaint.setShader(gradientShader);
        // useCenter true draws a pie wedge from the centre, sweeping arcRange * needlePosition
        // degrees clockwise.
        canvas.drawArc(arc, (startAngle - (arcRange/2.0f)), arcRange * needlePosition, true, gradientPaint);
        
        
        canvas.restore();

        // Draw the gauge
        canvas.drawArc(arc, startAngle, arcRange, false, strokePaint);

        // Draw the needle casing
        canvas.drawCircle(centerX, centerY, dialRadius, strokePaint);

        canvas.save();

        // Draw the ticks
        int ticks = 20;
        float degreesPerTick = arcRange / ticks;

        // Each tick is drawn straight up, at the arc's midpoint, after rotating. The first tick
        // therefore sits at the clockwise end, and each -degreesPerTick step moves toward the
        // counter-clockwise end.
        canvas.rotate(arcRange / 2.0f, centerX, centerY);

        // ticks + 1 iterations give 21 lines covering both ends. Indices 0, 5, 10, 15 and 20 are
        // the five major ticks.
        for (int i = 0; i < ticks + 1; i++) {
            float tickLength;
            if (i % 5 == 0) {
                tickLength = majorTickLength;
            } else {
                tickLength = minorTickLength;
            }

            strokePaint.setStrokeWidth(tickStrokeWidth);
            canvas.drawLine(centerX, (centerY - halfSize) + 1, centerX, (centerY - halfSize) + tickLength, strokePaint);
            canvas.rotate(-degreesPerTick, centerX, centerY);
        }

        canvas.restore();
        
        canvas.save();
        float tempNeedleAngle = arcRange * needlePosition;
        // Position 0 rotates by -arcRange/2 and position 1 by +arcRange/2. With arcRange 270,
        // position 0.5 leaves the needle straight up.
        canvas.rotate(tempNeedleAngle - (arcRange / 2.0f), centerX, centerY);
        // The needle is drawn at tickStrokeWidth, which the tick loop left on the paint.
        canvas.drawLine(centerX, (centerY - halfSize) + 1, centerX, centerY, strokePaint);
        canvas.restore();

    }

    protected void loadResources(Context context) {
        sensorDataState = context.getResources().getInteger(R.integer.sensor_data_state);

        blackColor = context.getResources().getColor(R.color.black);
        strokeWidth = context.getResources().getDimension(R.dimen.speedometer_stroke_width);
        dialRadius = context.getResources().getDimension(R.dimen.speedometer_dial_radius);
        tickStrokeWidth = context.getResources().getDimension(R.dimen.speedometer_tick_stroke_width);
        majorTickLength = context.getResources().getDimension(R.dimen.speedometer_tick_stroke_major_length);
        minorTickLength = context.getResources().getDimension(R.dimen.speedometer_tick_stroke_minor_length);
        arcRange = context.getResources().getDimension(R.dimen.speedometer_arc_range);
        // Example: arcRange 270 gives (540 - 270) / 2 = 135, so the arc runs from 135 to 405 (that
        // is, 45) degrees with its midpoint at 270.
        startAngle = (270.0f * 2.0f - arcRange) / 2.0f;

        strokePaint = new Paint();
        strokePaint.setColor(blackColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        
        gradientPaint = new Paint();
        fillColor = context.getResources().getColor(R.color.black);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);

        needlePosition = (float)currentValue/(float)maxValue;
    }

    @Override
    @SuppressLint("NewApi")
    public void bindDataPoint(Sensor sensor, TimedEvent dataPoint) {
        // A missing sensor or event leaves the value, the maximum and the needle unchanged.
        if (sensor == null || dataPoint == null)
            return;

        currentValue = dataPoint.getDisplayValue();
        maxValue = sensor.getMetricType().getDefaultMax();

        // The goal is the reading as a fraction of the default maximum, so 300 of 1000 gives 0.3.
        float needlePositionGoal = (float)currentValue/(float)maxValue;
        float needleIncrement = Math.abs(needlePosition - needlePositionGoal);

        // Cancelling the running animation lets the new one start from wherever the needle is now,
        // so two animators never write the property at once.
        if (needleAnimator != null) {
            needleAnimator.cancel();
        }

        // The property name resolves to setNeedlePosition by reflection, so renaming that method
        // breaks the animation.
        needleAnimator = ObjectAnimator.ofFloat(this, "needlePosition", needlePosition, needlePositionGoal);
        // Duration is 10000 ms per full arc travelled, with a floor of 600 ms. A move of 0.5 takes
        // 5000 ms, and a move of 0.02 takes 600 ms.
        long duration = Math.max(600l, (long)(needleIncrement * 10000l));
        needleAnimator.setDuration(duration);
        needleAnimator.start();

        postInvalidate();
    }

    /**
     * Reached through needleAnimator's property name rather than a direct call, hence the warning
     * suppression. invalidate requests a redraw on the next frame.
     */
    @SuppressWarnings("unused")
    public void setNeedlePosition(float value) {
        needlePosition = value;
        invalidate();
    }

    /**
     * Every metric id is accepted, so callers that filter by it bind all series.
     */
    @Override
    public boolean isDataPointEnabled(int metricId) {
        return true;
    }

    /**
     * This getter and all the overlay width and height getters below return 0 for every size
     * class.
     */
    @Override
    protected float getOverlayWidthUndefined() {
        return 0;
    }

    @Override
    protected float getOverlayWidthLarge() {
        return 0;
    }

    @Override
    protected float getOverlayWidthNormal() {
        return 0;
    }

    @Override
    protected float getOverlayWidthSmall() {
        return 0;
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return 0;
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return 0;
    }

    @Override
    protected float getOverlayHeightLarge() {
        return 0;
    }

    @Override
    protected float getOverlayHeightNormal() {
        return 0;
    }

    @Override
    protected float getOverlayHeightSmall() {
        return 0;
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return 0;
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return 0;
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return 0;
    }
}
