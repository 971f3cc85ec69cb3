/*
 * Shows one number, the display value of the latest data point, centred in the overlay. It claims
 * a single data point through getDataPoints and isDataPointEnabled: the counter position read from
 * resources in initialize. bindDataPoint stores the value and calls postInvalidate, which may be
 * called off the UI thread, so onDraw repaints with it. initialize turns off the minimize
 * checkbox, though onDraw still skips the number when minimized.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.battery.Sensor;

public class CounterOverlay extends OverlayBaseView {
    /** The TAG used when logging */
    private static final String TAG = CounterOverlay.class.getSimpleName();

    private int counterPosition;
    private int counterValue;
    private Paint textPaint;
    /**
     * Reused by drawCounter on each draw instead of allocating a new Rect.
     */
    private final Rect textBounds =  new Rect();

    public CounterOverlay(int overlayId, Context context, AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public CounterOverlay(int overlayId, Context context, AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public CounterOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }
    
    public CounterOverlay(Context context) {
        super(context);
    }

    public CounterOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        counterPosition = getResources().getInteger(R.integer.sensor_counter);
        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimension(R.dimen.overlay_counter_text_size));
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        setMinimizeCheckboxEnabled(false);
    }
    
    /**
     * Centres the text: x is half the view width with CENTER alignment, and the baseline is
     * shifted by the middle of the text box. getTextBounds measures from the baseline, so a box
     * from -40 to 0 has exactCenterY -20 and the baseline lands 20 px below the view's middle.
     */
    public void drawCounter(Canvas canvas) {
        float maxWidth = getWidth() / 2;
        float centerY = getHeight() / 2;
        String counterText = Integer.toString(counterValue);
        
        textPaint.getTextBounds(counterText, 0, counterText.length(), textBounds);
       
        canvas.drawText(counterText, maxWidth, centerY - textBounds.exactCenterY(), textPaint);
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
        
        // The sensor id is not checked, so any non-null point replaces the shown value.
        counterValue = point.getDisplayValue();
        
        postInvalidate();
    }
    
    /**
     * Only the counter position counts as enabled; every other data point is refused.
     */
    @Override
    public boolean isDataPointEnabled(int datapoint) {
        return datapoint == counterPosition;
    }

    @Override
    public int[] getDataPoints() {
        return new int[] {counterPosition};
    }

    /**
     * Each size getter returns the counter's dimension resource for one screen size class, in
     * pixels.
     */
    @Override
    protected float getOverlayHeightLarge() {
        return getResources().getDimension(R.dimen.overlay_counter_height_large);
    }

    @Override
    protected float getOverlayHeightNormal() {
        return getResources().getDimension(R.dimen.overlay_counter_height_normal);
    }

    @Override
    protected float getOverlayHeightSmall() {
        return getResources().getDimension(R.dimen.overlay_counter_height_small);
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return getResources().getDimension(R.dimen.overlay_counter_height_undefined);
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return getResources().getDimension(R.dimen.overlay_counter_height_xlarge);
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(R.dimen.overlay_counter_height_xxlarge);
    }

    @Override
    protected float getOverlayWidthLarge() {
        return getResources().getDimension(R.dimen.overlay_counter_width_large);
    }

    @Override
    protected float getOverlayWidthNormal() {
        return getResources().getDimension(R.dimen.overlay_counter_width_normal);
    }

    @Override
    protected float getOverlayWidthSmall() {
        return getResources().getDimension(R.dimen.overlay_counter_width_small);
    }

    @Override
    protected float getOverlayWidthUndefined() {
        return getResources().getDimension(R.dimen.overlay_counter_width_undefined);
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return getResources().getDimension(R.dimen.overlay_counter_width_xlarge);
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(R.dimen.overlay_counter_width_xxlarge);
    }
    
    /**
     * The base onDraw runs last, after the background and the counter.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        if (!isMinimized()) {
            drawCounter(canvas);
        }
        super.onDraw(canvas);
    }
}
