/*
 * A placeholder overlay that takes in no data and draws only its background and, when not
 * minimized, a centered bold message. It reports every sensor as disabled, and its empty
 * bindDataPoint drops anything passed in anyway. Its width and height getters give the base view
 * one size per screen-size bucket, each read from its own dimension resource. onDraw draws the
 * background, then the message, then calls super.onDraw, so whatever the base class draws ends up
 * on top.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.battery.Sensor;

public class NoOverlay extends OverlayBaseView {

    public NoOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoOverlay(Context context) {
        super(context);
    }

    public NoOverlay(int overlayId, Context context, AttributeSet attrs,
            int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public NoOverlay(int overlayId, Context context, AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public NoOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }

    @Override
    public void bindDataPoint(Sensor sensor, TimedEvent point) {
        //Do nothing since this is a no-op view.
    }

    @Override
    public boolean isDataPointEnabled(int sensorId) {
        // Returns false for any id, so this overlay never reports a sensor as one it wants.
        return false;
    }

    /**
     * The twelve size getters all follow one pattern: each returns getDimension of its own
     * resource, which Android gives back in pixels for the current display.
     */
    @Override
    protected float getOverlayHeightLarge() {
        return getResources().getDimension(R.dimen.overlay_none_height_large);
    }

    @Override
    protected float getOverlayHeightNormal() {
        return getResources().getDimension(R.dimen.overlay_none_height_normal);
    }

    @Override
    protected float getOverlayHeightSmall() {
        return getResources().getDimension(R.dimen.overlay_none_height_small);
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return getResources().getDimension(R.dimen.overlay_none_height_undefined);
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return getResources().getDimension(R.dimen.overlay_none_height_xlarge);
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(R.dimen.overlay_none_height_xxlarge);
    }

    @Override
    protected float getOverlayWidthLarge() {
        return getResources().getDimension(R.dimen.overlay_none_width_large);
    }

    @Override
    protected float getOverlayWidthNormal() {
        return getResources().getDimension(R.dimen.overlay_none_width_normal);
    }

    @Override
    protected float getOverlayWidthSmall() {
        return getResources().getDimension(R.dimen.overlay_none_width_small);
    }

    @Override
    protected float getOverlayWidthUndefined() {
        return getResources().getDimension(R.dimen.overlay_none_width_undefined);
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return getResources().getDimension(R.dimen.overlay_none_width_xlarge);
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(R.dimen.overlay_none_width_xxlarge);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn first so the message and the base class output both land on top
        // of it.
        drawBackground(canvas);
        if (!isMinimized()) {
            drawNoneMessage(canvas);
        }
        // super.onDraw runs last, so anything the base view draws stays above the message.
        super.onDraw(canvas);
    }

    /**
     * A new Paint is built on every draw. getFraction with base 1 and pbase 1 returns the
     * resource's fraction unchanged; for example, a resource of 10% gives 0.1. That is how text
     * size, x and y are passed to drawTextAt.
     */
    protected void drawNoneMessage(Canvas canvas) {
        final Paint textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.overlay_none_selected));
        textPaint.setTextSize(getResources().getFraction(R.dimen.overlay_none_text_size, 1, 1));
        // With CENTER alignment the x value marks the middle of the text, not its left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);

        drawTextAt(canvas, getResources().getString(R.string.overlay_none),
                getResources().getFraction(R.dimen.overlay_none_x, 1, 1),
                getResources().getFraction(R.dimen.overlay_none_y, 1, 1),
                textPaint);
    }
}
