/*
 * A SensorFactory that builds nothing: its index is -1, both create methods return null, and it
 * reports itself as neither thermal nor power, whatever arguments are passed.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.MetricType;

public final class NullSensorFactory implements SensorFactory {

    /**
     * Holds no state, so every instance behaves identically.
     */
    public NullSensorFactory() {
    }

    @Override
    public int getSensorIndex(Context context) {
        return -1;
    }

    @Override
    public Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor) {
        return null;
    }

    @Override
    public Sensor createThermalSensor(Context context, int code, String label, String sensorLabel, String path) {
        return null;
    }

    @Override
    public boolean isThermal() {
        return false;
    }

    @Override
    public boolean isPower() {
        return false;
    }
}
