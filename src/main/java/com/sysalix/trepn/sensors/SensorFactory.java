/*
 * Contract for building power sensors from a rail label and thermal sensors from a numeric code;
 * the implementations shown return null for inputs they do not recognize, and isThermal and
 * isPower report which kinds a factory produces.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.MetricType;

public interface SensorFactory {
    int getSensorIndex(Context context);

    Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor);

    Sensor createThermalSensor(Context context, int code, String label, String sensorLabel, String path);

    boolean isThermal();

    boolean isPower();
}
