/*
 * Builds ThermalSensor objects for a second numbering of thermal codes, reading each from the
 * given path and reporting in Celsius. createThermalSensor maps codes 3 to 10 onto the main, CPU,
 * GPU, video and GPU-side sensors, and returns null for any other code. Power creation returns
 * null and getSensorIndex returns -1. BoardPowerSensorFactory extends this class, keeping these
 * thermal mappings while adding power rails.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ThermalSensor;
import com.sysalix.trepn.data.model.MetricType;

public class ThermalSensorsSecondary implements SensorFactory {
    @Override
    public int getSensorIndex(Context context) {
        // -1 is also what BoardPowerSensorFactory returns in its own override.
        return -1;
    }

    @Override
    public Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor) {
        // Returns null here; BoardPowerSensorFactory overrides it to build rail sensors.
        return null;
    }

    @Override
    public Sensor createThermalSensor(Context context, int code, String label, String sensorLabel, String path) {
        // Remains null for codes outside 3 to 10, and that null is what the method returns.
        Sensor sensor = null;
        // Uses the same sensor resources as ThermalSensorsPrimary under different codes: 4 is the
        // main sensor, 5 to 8 are cpu0 to cpu3, 10 is the GPU and 9 the GPU side; for instance,
        // code 7 gives cpu2 here but cpu0 in the primary factory.
        switch (code) {
            case 4:
                // Only the main sensor passes false as the sixth argument.
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_main), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_main_name),
                        context.getString(R.string.sensor_thermal_main_description),
                        path, false, 1);
                break;
            case 5:
                // The trailing argument follows the core number in the resource name, 0 for cpu0
                // up to 3 for cpu3.
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu0), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu0_name),
                        context.getString(R.string.sensor_thermal_cpu0_description),
                        path, true, 1, 0);
                break;
            case 6:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu1), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu1_name),
                        context.getString(R.string.sensor_thermal_cpu1_description),
                        path, true, 1, 1);
                break;
            case 7:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu2), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu2_name),
                        context.getString(R.string.sensor_thermal_cpu2_description),
                        path, true, 1, 2);
                break;
            case 8:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu3), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu3_name),
                        context.getString(R.string.sensor_thermal_cpu3_description),
                        path, true, 1, 3);
                break;
            case 10:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_gpu), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_gpu_name),
                        context.getString(R.string.sensor_thermal_gpu_description),
                        path, true, 1);
                break;
            case 3:
                // Code 3 means the video sensor here, while in ThermalSensorsPrimary it means the
                // WLAN sensor.
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_video), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_video_name),
                        context.getString(R.string.sensor_thermal_video_description),
                        path, true, 1);
                break;
            case 9:
                sensor = new ThermalSensor(context.getResources().getInteger(
                            R.integer.sensor_thermal_gpu_side), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_gpu_side_name),
                        context.getString(R.string.sensor_thermal_gpu_side_description),
                        path, true, 1);
                break;
        }
        return sensor;
    }

    @Override
    public boolean isThermal() {
        return true;
    }

    @Override
    public boolean isPower() {
        return false;
    }
}
