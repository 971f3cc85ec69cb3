/*
 * Base for every sensor. It holds a fixed id, metric type, name and hidden flag, plus a changeable
 * label, the last reported value and the enabled flag. The id serves as sensor id, data point
 * index and data point id. getType, getMetricType and getPowerType each call the next one down to
 * getSensorType, so a subclass that overrides getSensorType changes all of them. Most other
 * methods return defaults, such as false, -1, 1.0 or an empty array, that subclasses override;
 * isScaled and getVoltage are derived from those overrides.
 */
package com.sysalix.trepn.battery;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.sensors.SensorManager;

/**
 * A data point: one sensor with its id, metric type and name. It keeps the last value it
 * reported (-1 until there is one) and whether it is enabled for the current profiling run.
 * Hidden sensors are neither offered as data points nor graphed.
 */
public class Sensor {

    private final int id;

    private final MetricType type;

    private final String name;

    private final boolean hidden;

    /**
     * Starts equal to name and changes only through setLabel; name itself never changes.
     */
    private String label;

    /**
     * The last value reported, -1 while there is none.
     */
    protected volatile int currentValue = -1;

    /**
     * Set by SensorManager from the selected data points; sensors outside the repository stay
     * enabled.
     */
    private volatile boolean enabled = true;

    /**
     * hidden is fixed here for the sensor's whole life, and label starts as a copy of name.
     */
    public Sensor(int id, MetricType type, String name, boolean hidden) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.hidden = hidden;
        this.label = name;
    }

    public int getId() {
        return id;
    }

    public int getSensorId() {
        return id;
    }

    /**
     * The data point index stored in the saved data points is the sensor id.
     */
    public int getDataPointIndex() {
        return id;
    }

    public int getDataPointId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSensorName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The type given at construction.
     */
    public MetricType getSensorType() {
        return type;
    }

    /**
     * The type the values are reported in: the sensor type unless power mode changes it.
     */
    public MetricType getPowerType() {
        return getSensorType();
    }

    public MetricType getMetricType() {
        return getPowerType();
    }

    public MetricType getType() {
        return getMetricType();
    }

    /**
     * The last value reported, or -1 when there is none.
     */
    public int getValue() {
        return currentValue;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isVisible() {
        return !hidden;
    }

    /**
     * Series of hidden sensors are kept but not graphed.
     */
    public boolean isPersistent() {
        return hidden;
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Enables or disables this sensor for the profiling run.
     */
    public void setActive(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    /**
     * True when this sensor is among the data points saved in the preferences.
     */
    public boolean isEnabled(Context context) {
        // Checks only whether the key exists and never reads its stored value; sensor id 12 is
        // looked up as the key "12". The name of the preferences file comes from the string
        // resource, so the context must not be null.
        return context.getSharedPreferences(
                context.getResources().getString(R.string.preferences_saved_data_points),
                Context.MODE_PRIVATE).contains(String.valueOf(getDataPointIndex()));
    }

    /**
     * True for sensors that report per-process usage samples.
     */
    public boolean isPerProcess() {
        return false;
    }

    public boolean isProfiling() {
        return isPerProcess();
    }

    /**
     * True for sensors whose readings are scaled by a factor the daemon gives or a paired sensor
     * queues.
     */
    public boolean isScaled() {
        // True when either flag is overridden to return true; with both defaults it is false.
        return isAveraged() || isDirect();
    }

    public boolean isAveraged() {
        return false;
    }

    public int getWindowSize() {
        return -1;
    }

    /**
     * The factor applied to the next reading; 1 for unscaled sensors.
     */
    public float nextValue() {
        return 1.0f;
    }

    /**
     * The voltage the readings are multiplied by in power mode: the scaled value.
     */
    public float getVoltage() {
        // Unless a subclass overrides nextValue or this method, the voltage is 1.0, which leaves a
        // reading unchanged when multiplied by it.
        return nextValue();
    }

    public boolean isPowerMode() {
        // Read from SensorManager on every call and never cached, so it follows a mode change at
        // once.
        return SensorManager.getInstance().isPowerMode();
    }

    /**
     * True when the readings come straight from the daemon.
     */
    public boolean isDirect() {
        return false;
    }

    /**
     * True when the readings are differences of a counter file.
     */
    public boolean isDelta() {
        return false;
    }

    /**
     * Called once the other sensors exist, before a profiling run.
     */
    public void initialize() {
    }

    /**
     * Ids of the sensors this one reads its inputs from.
     */
    public int[] getSensorIds() {
        // A new empty array on each call, meaning the sensor has no inputs; a caller that changes
        // it does not affect the sensor.
        return new int[0];
    }

    public boolean supportsReset() {
        return false;
    }

    /**
     * Forgets the last value.
     */
    public void reset() {
        // BatteryStatsSensor and WakelockSensor extend this to clear their own counters and maps
        // as well.
        currentValue = -1;
    }

    /**
     * Called when collection stops.
     */
    public void release() {
        // Only the value is cleared; the enabled flag and the label keep their settings for the
        // next run.
        currentValue = -1;
    }
}
