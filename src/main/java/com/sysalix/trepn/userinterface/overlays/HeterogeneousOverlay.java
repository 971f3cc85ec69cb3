/*
 * Shows a table of ThermalView cells, one per thermal sensor. initialize loads the accepted sensor
 * ids from an int array resource. onFinishInflate maps sensor keys to the cells found in the
 * layout, and bindDataPoint routes each sample to the cell for its sensor id. The overlay draws no
 * content itself: dispatchDraw paints the background, lets the cells draw, then adds the
 * tap-to-edit hint. Minimizing hides the table.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TableLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.logging.TrepnLog;

public class HeterogeneousOverlay extends OverlayBaseView {
    private static final String TAG = HeterogeneousOverlay.class.getSimpleName();

    private TableLayout table;
    /**
     * Raw SparseArray keyed by sensor id; values are cast back to ThermalView on lookup.
     */
    private SparseArray thermalViews = new SparseArray();
    /**
     * Null until initialize runs. getDataPoints and isDataPointEnabled both read it.
     */
    private int[] sensorIds;

    public HeterogeneousOverlay(int overlayId, Context context) {
        super(overlayId, context);
    }

    public HeterogeneousOverlay(int overlayId, Context context, AttributeSet attrs) {
        super(overlayId, context, attrs);
    }

    public HeterogeneousOverlay(int overlayId, Context context, AttributeSet attrs, int defStyle) {
        super(overlayId, context, attrs, defStyle);
    }

    public HeterogeneousOverlay(Context context) {
        super(context);
    }

    public HeterogeneousOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeterogeneousOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        sensorIds = getResources().getIntArray(R.array.sensor_thermal_ids_array_8974);
    }

    @Override
    public void bindDataPoint(Sensor dataPoint, TimedEvent point) {
        if (dataPoint == null) {
            if (TrepnLog.isMockSensor())
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null sensor to overlay %d.",
                        new Object[] { Integer.valueOf(getOverlayId())});
            return;
        }

        if (null == point) {
            if (TrepnLog.isMockSensor()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add a null point to overlay %d.",
                        new Object[] { Integer.valueOf(getOverlayId())});
            }
            return;
        }

        // A sample whose sensor has no mapped cell is dropped silently. This covers ids with no
        // key, and cells missing from the layout.
        ThermalView view = (ThermalView) thermalViews.get(dataPoint.getId());
        if (view != null)
            view.bindDataPoint(dataPoint, point);
    }

    @Override
    public boolean isDataPointEnabled(int sensorId) {
        boolean enabled = false;
        for (int s : sensorIds) {
            if (s != sensorId)
                continue;

            enabled = true;
            break;
        }
        return enabled;
    }

	@Override
	protected boolean isSizeClamped() {
		return false;
	}

    @Override
    public void onFinishInflate() {
        table = (TableLayout) findViewById(R.id.overlay_heterogeneous_table_layout);

        ThermalView cpu0 = (ThermalView) findViewById(R.id.cpu0);
        ThermalView cpu1 = (ThermalView) findViewById(R.id.cpu1);
        ThermalView cpu2 = (ThermalView) findViewById(R.id.cpu2);
        ThermalView cpu3 = (ThermalView) findViewById(R.id.cpu3);
        ThermalView gpu = (ThermalView) findViewById(R.id.gpu);
        ThermalView gpuSide = (ThermalView) findViewById(R.id.gpu_side);
        ThermalView main = (ThermalView) findViewById(R.id.main);
        ThermalView modem = (ThermalView) findViewById(R.id.modem);
        ThermalView multimedia = (ThermalView) findViewById(R.id.multimedia);
        ThermalView connectivity = (ThermalView) findViewById(R.id.connectivity);

        ThermalView qdsp = (ThermalView) findViewById(R.id.qdsp);
        ThermalView video = (ThermalView) findViewById(R.id.video);
        ThermalView wlan = (ThermalView) findViewById(R.id.wlan);

        // SparseArray.put replaces an existing entry, so when two views share a resource key, the
        // one put last is the one that receives samples. The modem and video views are put after
        // the connectivity and multimedia views that share their keys.
        if (cpu0 != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_cpu0), cpu0);
        if (cpu1 != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_cpu1), cpu1);
        if (cpu2 != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_cpu2), cpu2);
        if (cpu3 != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_cpu3), cpu3);
        if (gpu != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_gpu), gpu);
        if (gpuSide != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_gpu_side), gpuSide);
        if (main != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_main), main);
        if (qdsp != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_qdsp), qdsp);
        if (multimedia != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_video), multimedia);
        if (connectivity != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_modem), connectivity);
        if (modem != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_modem), modem);
        if (video != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_video), video);
        if (wlan != null)
            thermalViews.put(getResources().getInteger(R.integer.sensor_thermal_wlan), wlan);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        
        drawBackground(canvas);

        
        super.dispatchDraw(canvas);

        if ((this.isMinimized()) || (!this.isPressedOnce()))
            return;
        drawTapToEditHint(canvas);
    }

    @Override
    public int[] getDataPoints() {
        return sensorIds;
    }

    @Override
    protected float getOverlayHeightLarge() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_height_large);
    }

    @Override
    protected float getOverlayHeightNormal() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_height_normal);
    }

    @Override
    protected float getOverlayHeightSmall() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_height_small);
    }

    @Override
    protected float getOverlayHeightUndefined() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_height_undefined);
    }

    @Override
    protected float getOverlayHeightXLarge() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_height_xlarge);
    }

    @Override
    protected float getOverlayHeightXXLarge() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_height_xxlarge);
    }

    @Override
    protected float getOverlayWidthLarge() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_width_large);
    }

    @Override
    protected float getOverlayWidthNormal() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_width_normal);
    }

    @Override
    protected float getOverlayWidthSmall() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_width_small);
    }

    @Override
    protected float getOverlayWidthUndefined() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_width_undefined);
    }

    @Override
    protected float getOverlayWidthXLarge() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_width_xlarge);
    }

    @Override
    protected float getOverlayWidthXXLarge() {
        return getResources().getDimension(R.dimen.overlay_heterogeneous_width_xxlarge);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    public void setMinimized(boolean isMinimized) {
        
        super.setMinimized(isMinimized);

        if (table != null)
            table.setVisibility(isMinimized ? View.INVISIBLE : View.VISIBLE);
    }
}
