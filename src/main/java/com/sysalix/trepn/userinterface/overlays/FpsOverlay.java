/*
 * Shows a frames-per-second reading in an overlay view. bindDataPoint matches each incoming sensor
 * sample against four data point indices taken from the general settings: video rate, camera rate,
 * graphics rate and a module selector. It stores the scaled value in a field and requests a
 * redraw. onDraw then draws the background and, unless minimized, a number and a label, both
 * chosen by the stored module selector. In preview mode only an on/off message is drawn. Enabling
 * the overlay also adds the four indices to the saved data point preferences.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;

import java.text.DecimalFormat;

public class FpsOverlay extends OverlayBaseView {

    private static final String TAG = FpsOverlay.class.getSimpleName();

    /**
     * Latest video rate, already divided by the metric scale; drawFps shows it only when
     * activeFpsModule equals the video module resource.
     */
    private float videoFps;
    private float cameraFps;
    /**
     * Latest graphics rate; it is shown only while activeFpsModule selects no module and the value
     * is above zero.
     */
    private float graphicsFps;
    /**
     * Raw display value of the selector data point, compared with the fps_module integer
     * resources; it stays 0 until a selector sample arrives.
     */
    private int activeFpsModule;

    public FpsOverlay(int id, Context context) {
        super(id, context);
    }

    /**
     * Draws either the preview on/off message or the rate chosen by activeFpsModule, in the title
     * colour when enabled and the disabled colour otherwise.
     */
    public void drawFps(Canvas canvas) {
        Paint paint = new Paint();

        if (isOverlayEnabled()) {
            paint.setColor(getResources().getColor(R.color.overlay_title));
        } else {
            paint.setColor(getResources().getColor(R.color.overlay_text_disabled));
        }

        paint.setTextAlign(Paint.Align.CENTER);
        // With base and parent base of 1, getFraction returns the resource fraction unscaled.
        paint.setTextSize(getResources().getFraction(R.dimen.overlay_text_size, 1, 1));
        // The 1.0f factor forces float division: a view 100 high and 200 wide gives a scale of
        // 0.5, where int division would give 0 and squash the text to nothing.
        paint.setTextScaleX(1.0f * getHeight() / getWidth());
        paint.setAntiAlias(true);

        // The preview ignores the stored rates and only says whether the overlay is on or off.
        if (isPreview()) {
            if (isOverlayEnabled()) {
                drawSizedText(canvas,
                        getResources().getString(R.string.overlay_text_fps_is_on),
                        getResources().getFraction(R.dimen.overlay_text_fps_preview_x, 1, 1),
                        getResources().getFraction(R.dimen.overlay_text_fps_preview_y, 1, 1),
                        getWidth(),
                        getHeight(),
                        false,
                        false,
                        paint);
            } else {
                drawSizedText(canvas,
                        getResources().getString(R.string.overlay_text_fps_is_off),
                        getResources().getFraction(R.dimen.overlay_text_fps_preview_x, 1, 1),
                        getResources().getFraction(R.dimen.overlay_text_fps_preview_y, 1, 1),
                        getWidth(),
                        getHeight(),
                        false,
                        false,
                        paint);
            }

        } else {
            // Fixed two decimals, so 30 is drawn as 30.00 and 29.987 as 29.99.
            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);

            // The "none" text remains when activeFpsModule matches no module resource, or when
            // graphics is selected but graphicsFps is zero or negative.
            String fps = getContext().getResources().getString(R.string.overlay_fps_none);

            if (activeFpsModule == getContext().getResources().getInteger(R.integer.fps_module_video)) {
                fps = df.format(videoFps);
            } else if (activeFpsModule == getContext().getResources().getInteger(R.integer.fps_module_camera)) {
                fps = df.format(cameraFps);
            } else if (activeFpsModule == getContext().getResources().getInteger(R.integer.fps_module_none)) {
                // A graphics rate of 0 is treated as no reading, so the placeholder is kept.
                if (graphicsFps > 0) {
                    fps = df.format(graphicsFps);
                }
            }

            // The rate string and the fps suffix resource are joined into one centred line.
            drawSizedText(canvas,
                    fps + getResources().getString(R.string.fps),
                    getResources().getFraction(R.dimen.overlay_text_fps_x, 1, 1),
                    getResources().getFraction(R.dimen.overlay_text_fps_y, 1, 1),
                    getWidth(),
                    getHeight(),
                    false,
                    false,
                    paint);
        }
    }

    /**
     * Null sensors and null points are dropped without a redraw; the debug message is logged only
     * when TrepnLog.isMockSensor is true.
     */
    @Override
    public void bindDataPoint(Sensor s, TimedEvent point) {
        if (s == null) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null sensor to overlay %d.",
                        new Object[]{getOverlayId()});
            }
            return;
        }

        if (point == null) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null point to overlay %d.",
                        new Object[]{getOverlayId()});
            }
            return;
        }

        // The indices are re-read on every sample, so a settings change applies to the next sample
        // without rebinding.
        int videoFpsIndex = AppPreferences.getInstance().getGeneralSettings().getVideoFpsId();
        int cameraFpsIndex = AppPreferences.getInstance().getGeneralSettings().getCameraFpsId();
        int fpsModuleIndex = AppPreferences.getInstance().getGeneralSettings().getFpsModuleId();
        int nativeFpsIndex = AppPreferences.getInstance().getGeneralSettings().getGraphicsFpsId();

        MetricType metricType = s.getMetricType();

        // Only the first matching branch runs, so if two settings share one index the earlier
        // field wins. Samples that match none of the indices still cause a redraw.
        if (s.getDataPointIndex() == videoFpsIndex) {
            // The float cast keeps the fraction: a display value of 3050 with a scale of 100 gives
            // 30.5 rather than 30.
            videoFps = (float) point.getDisplayValue() / metricType.getScale();
        } else if (s.getDataPointIndex() == cameraFpsIndex) {
            cameraFps = (float) point.getDisplayValue() / metricType.getScale();
        } else if (s.getDataPointIndex() == nativeFpsIndex) {
            graphicsFps = (float) point.getDisplayValue() / metricType.getScale();
        } else if (s.getDataPointIndex() == fpsModuleIndex) {
            // The selector is stored unscaled, because it is compared directly with integer
            // resources.
            activeFpsModule = point.getDisplayValue();
        }

        // postInvalidate queues a redraw and, unlike invalidate, may be called off the UI thread.
        postInvalidate();
    }

    @Override
    public boolean isDataPointEnabled(int index) {
        int videoFpsIndex = AppPreferences.getInstance().getGeneralSettings().getVideoFpsId();
        int cameraFpsIndex = AppPreferences.getInstance().getGeneralSettings().getCameraFpsId();
        int fpsModuleIndex = AppPreferences.getInstance().getGeneralSettings().getFpsModuleId();
        int nativeFpsIndex = AppPreferences.getInstance().getGeneralSettings().getGraphicsFpsId();
        return (videoFpsIndex == index)
                || (cameraFpsIndex == index)
                || (fpsModuleIndex == index)
                || (nativeFpsIndex == index);
    }

    /**
     * Draws nothing in preview. Otherwise it picks the label by the same activeFpsModule and
     * graphicsFps tests as drawFps, so the label always matches the number shown.
     */
    public void drawLabel(Canvas canvas) {
        if (!isPreview()) {
            Paint paint = new Paint();

            if (isOverlayEnabled()) {
                paint.setColor(getResources().getColor(R.color.overlay_title));
            } else {
                paint.setColor(getResources().getColor(R.color.overlay_text_disabled));
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getResources().getFraction(R.dimen.overlay_text_label_text_size, 1, 1));
            paint.setTextScaleX(1.0f * getHeight() / getWidth());
            paint.setAntiAlias(true);

            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);

            String label = getContext().getResources().getString(R.string.overlay_fps_label_none);

            if (activeFpsModule == getContext().getResources().getInteger(R.integer.fps_module_video)) {
                label = getContext().getResources().getString(R.string.overlay_fps_label_video);
            } else if (activeFpsModule == getContext().getResources().getInteger(R.integer.fps_module_camera)) {
                label = getContext().getResources().getString(R.string.overlay_fps_label_camera);
            } else if (activeFpsModule == getContext().getResources().getInteger(R.integer.fps_module_none)) {
                if (graphicsFps > 0) {
                    label = getContext().getResources().getString(R.string.overlay_fps_label_graphics);
                }
            }

            drawSizedText(canvas,
                    label,
                    getResources().getFraction(R.dimen.overlay_text_label_x, 1, 1),
                    getResources().getFraction(R.dimen.overlay_text_label_y, 1, 1),
                    getWidth(),
                    getHeight(),
                    false,
                    false,
                    paint);
        }
    }

    @Override
    public int[] getDataPoints() {
        int videoFpsIndex = AppPreferences.getInstance().getGeneralSettings().getVideoFpsId();
        int cameraFpsIndex = AppPreferences.getInstance().getGeneralSettings().getCameraFpsId();
        int fpsModuleIndex = AppPreferences.getInstance().getGeneralSettings().getFpsModuleId();
        int nativeFpsIndex = AppPreferences.getInstance().getGeneralSettings().getGraphicsFpsId();

        return new int[]{
                videoFpsIndex,
                cameraFpsIndex,
                fpsModuleIndex,
                nativeFpsIndex,
        };
    }

    /**
     * Each size getter returns this overlay's height or width for one screen size class, taken
     * from the text overlay dimension resources.
     */
    @Override
    protected float getOverlayHeightLarge() {
        return getResources().getDimension(R.dimen.overlay_text_height_large);
    }

    @Override
    protected float getOverlayHeightNormal() {
        return getResources().getDimension(R.dimen.overlay_text_height_normal);
    }

    @Override
    protected float getOverlayHeightSmall() {
        return getResources().getDimension(R.dimen.overlay_text_height_small);
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return getResources().getDimension(R.dimen.overlay_text_height_undefined);
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return getResources().getDimension(R.dimen.overlay_text_height_xlarge);
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(R.dimen.overlay_text_height_xxlarge);
    }

    @Override
    protected float getOverlayWidthLarge() {
        return getResources().getDimension(R.dimen.overlay_text_width_large);
    }

    @Override
    protected float getOverlayWidthNormal() {
        return getResources().getDimension(R.dimen.overlay_text_width_normal);
    }

    @Override
    protected float getOverlayWidthSmall() {
        return getResources().getDimension(R.dimen.overlay_text_width_small);
    }

    @Override
    protected float getOverlayWidthUndefined() {
        return getResources().getDimension(R.dimen.overlay_text_width_undefined);
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return getResources().getDimension(R.dimen.overlay_text_width_xlarge);
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(R.dimen.overlay_text_width_xxlarge);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn first so the text lands on top of it; a minimized overlay draws
        // only the background before the base class draws.
        drawBackground(canvas);
        if (!isMinimized()) {
            drawFps(canvas);
            drawLabel(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setOverlayEnabled(boolean enabled) {
        if (enabled) { // enabling fps saves all the available fps data points
            SharedPreferences savedPreferences = getContext().getSharedPreferences(getResources()
                    .getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);

            int[] dps = getDataPoints();

            // An index is saved only if it is not already stored, is not -1, and SensorManager
            // knows a sensor for it. The index is used as both key and value. Disabling the
            // overlay leaves saved entries in place.
            for (int dp : dps) {
                if (!savedPreferences.contains(String.valueOf(dp)) && dp != -1
                        && SensorManager.getInstance().getSensor(dp) != null) {
                    SharedPreferences.Editor editor = savedPreferences.edit();
                    editor.putInt(String.valueOf(dp), dp);
                    editor.apply();
                }
            }
        }

        // The base class is told of the change only after the data points have been saved.
        super.setOverlayEnabled(enabled);
    }
}
