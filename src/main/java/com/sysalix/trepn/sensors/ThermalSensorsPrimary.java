/*
 * Turns a numeric thermal sensor code into a ThermalSensor that reads from the given file path.
 * createThermalSensor switches on the code, and each known code takes its sensor index, name and
 * description from resources and reports in Celsius. Unknown codes return null. No power sensors
 * are built: createPowerSensor returns null, getSensorIndex returns -1, and the factory reports
 * itself as thermal only.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ThermalSensor;
import com.sysalix.trepn.data.model.MetricType;

public class ThermalSensorsPrimary implements SensorFactory {
    @Override
    public int getSensorIndex(Context context) {
        return -1;
    }

    @Override
    public Sensor createPowerSensor(Context context, int index, int displayIndex, MetricType type, String label, float defaultValue, int scaleFactor) {
        // Always null; this factory reports isPower as false.
        return null;
    }

    @Override
    public Sensor createThermalSensor(Context context, int code, String label, String sensorLabel, String path) {
        // Stays null for any code without a case, including negative ones, and that null is
        // returned as is.
        Sensor sensor = null;
        // Here codes 7, 8, 9 and 10 give cpu0 to cpu3, whereas ThermalSensorsSecondary uses 5 to 8
        // for them; the order of the cases has no effect.
        switch (code) {
            case 1:
                // The main sensor alone passes false as the sixth argument; every other case
                // passes true.
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_main), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_main_name),
                        context.getString(R.string.sensor_thermal_main_description),
                        path, false, 1);
                break;
            case 7:
                // CPU sensors pass one extra trailing argument matching the core number in their
                // resource name, here 0.
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu0), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu0_name),
                        context.getString(R.string.sensor_thermal_cpu0_description),
                        path, true, 1, 0);
                break;
            case 8:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu1), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu1_name),
                        context.getString(R.string.sensor_thermal_cpu1_description),
                        path, true, 1, 1);
                break;
            case 9:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu2), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu2_name),
                        context.getString(R.string.sensor_thermal_cpu2_description),
                        path, true, 1, 2);
                break;
            case 10:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_cpu3), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_cpu3_name),
                        context.getString(R.string.sensor_thermal_cpu3_description),
                        path, true, 1, 3);
                break;
            // Codes 4, 5 and 6 and anything above 10 have no case and produce null.
            case 2:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_gpu), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_gpu_name),
                        context.getString(R.string.sensor_thermal_gpu_description),
                        path, true, 1);
                break;
            case 3:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_wlan), MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_wlan_name),
                        context.getString(R.string.sensor_thermal_wlan_description),
                        path, true, 1);
                break;
            // Code 0 is the GPU-side sensor, built like the GPU one without a trailing core
            // number.
            case 0:
                sensor = new ThermalSensor(context.getResources().getInteger(
                        R.integer.sensor_thermal_gpu_side),
                        MetricType.CELSIUS,
                        context.getString(R.string.sensor_thermal_gpu_side_name),
                        context.getString(R.string.sensor_thermal_gpu_side_description),
                        path, true, 1);
                break;
        }
        // A null result means the code is not one this factory maps.
        return sensor;
    }

    @Override
    public boolean isThermal() {
        // Thermal only; isPower below is false.
        return true;
    }


    @Override
    public boolean isPower() {
        return false;
    }
}
