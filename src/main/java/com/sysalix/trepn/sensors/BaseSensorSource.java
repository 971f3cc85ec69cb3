/*
 * Builds thermal sensors from a numeric sensor ID and a file path, and declines to build power
 * sensors. createThermalSensor maps each ID from 2 to 17 to a ThermalSensor whose ID, name and
 * description come from Android resources, all in MetricType.CELSIUS; any other ID yields null.
 * getSensorIndex returns -1 and createPowerSensor returns null, so PowerSensorSource supplies the
 * power behaviour by overriding them. Because PowerSensorSource extends this class, it inherits
 * both this thermal mapping and isThermal returning true.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ThermalSensor;
import com.sysalix.trepn.data.model.MetricType;

/**
 * SensorFactory whose thermal ID table starts at 2; ThermalSensorSource is a separate factory with
 * a different table starting at 0. The same resource entry appears at different IDs in the two
 * tables.
 */
public class BaseSensorSource implements SensorFactory {
   @Override
   public int getSensorIndex(Context context) {
      return -1;
   }

   /**
    * No power sensors come from this class: every call returns null whatever the arguments, so
    * callers must handle a null Sensor.
    */
   @Override
   public Sensor createPowerSensor(Context context, int entryID, int index,
         MetricType metricType, String label, float defaultValue, int sensorID) {
      return null;
   }

   /**
    * Resolves the sensor's numeric ID, name and description from resources keyed by sensorID,
    * ignoring the label and description arguments; only path is passed through to the
    * ThermalSensor.
    */
   @Override
   public Sensor createThermalSensor(Context context, int sensorID, String label,
         String description, String path) {
      // Indices 0 and 1 have no thermal sensor here.
      ThermalSensor sensor = null;
      // IDs with no case, including 0, 1, negative values and anything above 17, fall through with
      // sensor still null.
      switch (sensorID) {
         case 2:
            // Only this entry passes false as the sixth constructor argument; every other case
            // passes true.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_main), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_main_name),
                  context.getString(R.string.sensor_thermal_main_description), path, false,
                  1);
            break;
         case 3:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_qdsp), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_qdsp_name),
                  context.getString(R.string.sensor_thermal_qdsp_description), path, true,
                  1);
            break;
         case 4:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_qdsp2), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_qdsp2_name),
                  context.getString(R.string.sensor_thermal_qdsp2_description), path, true,
                  1);
            break;
         case 5:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_camera), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_camera_name),
                  context.getString(R.string.sensor_thermal_camera_description), path, true,
                  1);
            break;
         case 6:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_mdss), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_mdss_name),
                  context.getString(R.string.sensor_thermal_mdss_description), path, true,
                  1);
            break;
         case 7:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_modem), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_modem_name),
                  context.getString(R.string.sensor_thermal_modem_description), path, true,
                  1);
            break;
         case 8:
            // The CPU entries add a trailing argument equal to the core number in their resource
            // name, and the IDs are not in core order: 8 gives cpu7, 9 to 12 give cpu0 to cpu3,
            // and 15 to 17 give cpu4 to cpu6.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu7), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu7_name),
                  context.getString(R.string.sensor_thermal_cpu7_description), path, true,
                  1, 7);
            break;
         case 9:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu0), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu0_name),
                  context.getString(R.string.sensor_thermal_cpu0_description), path, true,
                  1, 0);
            break;
         case 10:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu1), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu1_name),
                  context.getString(R.string.sensor_thermal_cpu1_description), path, true,
                  1, 1);
            break;
         case 11:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu2), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu2_name),
                  context.getString(R.string.sensor_thermal_cpu2_description), path, true,
                  1, 2);
            break;
         case 12:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu3), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu3_name),
                  context.getString(R.string.sensor_thermal_cpu3_description), path, true,
                  1, 3);
            break;
         case 13:
            // IDs 13 and 14 sit between the two CPU ranges and use the three-argument tail without
            // a core number.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_gpu_side), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_gpu_side_name),
                  context.getString(R.string.sensor_thermal_gpu_side_description), path, true,
                  1);
            break;
         case 14:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_gpu), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_gpu_name),
                  context.getString(R.string.sensor_thermal_gpu_description), path, true,
                  1);
            break;
         case 15:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu4), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu4_name),
                  context.getString(R.string.sensor_thermal_cpu4_description), path, true,
                  1, 4);
            break;
         case 16:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu5), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu5_name),
                  context.getString(R.string.sensor_thermal_cpu5_description), path, true,
                  1, 5);
            break;
         case 17:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu6), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu6_name),
                  context.getString(R.string.sensor_thermal_cpu6_description), path, true,
                  1, 6);
            break;
      }

      // Null here means the ID had no case, for example sensorID 18 or 1.
      return sensor;
   }

   /**
    * Reports thermal capability; subclasses, including PowerSensorSource, inherit true unless they
    * override it.
    */
   @Override
   public boolean isThermal() {
      return true;
   }

   /**
    * False here; PowerSensorSource overrides this to true.
    */
   @Override
   public boolean isPower() {
      return false;
   }
}
