/*
 * Builds thermal sensors from a numeric sensor ID and a file path using its own ID table,
 * independent of BaseSensorSource. IDs 0 to 10 each map to a ThermalSensor whose ID, name and
 * description come from Android resources, all measured in MetricType.CELSIUS; other IDs yield
 * null. The label and description arguments are ignored and only path reaches the sensor. Its
 * power methods return -1 and null, and it reports itself as thermal only.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.ThermalSensor;
import com.sysalix.trepn.data.model.MetricType;

/**
 * Implements SensorFactory directly rather than extending BaseSensorSource, so the two tables can
 * assign the same resource to different IDs: cpu0 is ID 5 here but 9 in BaseSensorSource.
 */
public class ThermalSensorSource implements SensorFactory {

   /**
    * -1 stands in for a resource-backed index because this factory has no power side.
    */
   @Override
   public int getSensorIndex(Context context) {
      return -1;
   }

   /**
    * Every call returns null whatever the arguments, so callers must handle a null Sensor.
    */
   @Override
   public Sensor createPowerSensor(Context context, int entryID, int index,
         MetricType valueMetric, String label, float defaultValue, int sensorID) {
      return null;
   }

   /**
    * Resolves the sensor entirely from resources keyed by sensorID; a caller's label and
    * description have no effect on the result.
    */
   @Override
   public Sensor createThermalSensor(Context context, int sensorID, String label,
         String description, String path) {
      ThermalSensor sensor = null;
      // Unlisted IDs, such as -1 or 11 and above, match no case and leave sensor null.
      switch (sensorID) {
         case 0:
            // This main entry is the only case passing false as the sixth constructor argument;
            // every other case passes true.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_main), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_main_name),
                  context.getString(R.string.sensor_thermal_main_description), path, false,
                  1);
            break;
         case 1:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_qdsp), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_qdsp_name),
                  context.getString(R.string.sensor_thermal_qdsp_description), path, true,
                  1);
            break;
         case 2:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_modem), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_modem_name),
                  context.getString(R.string.sensor_thermal_modem_description), path, true,
                  1);
            break;
         case 3:
            // Video and WLAN entries (IDs 3 and 4) appear only in this table, not in
            // BaseSensorSource.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_video), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_video_name),
                  context.getString(R.string.sensor_thermal_video_description), path, true,
                  1);
            break;
         case 4:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_wlan), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_wlan_name),
                  context.getString(R.string.sensor_thermal_wlan_description), path, true,
                  1);
            break;
         case 5:
            // CPU entries append a trailing argument equal to the core number in their resource
            // name; here IDs 5 to 8 map in order to cores 0 to 3.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu0), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu0_name),
                  context.getString(R.string.sensor_thermal_cpu0_description), path, true,
                  1, 0);
            break;
         case 6:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu1), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu1_name),
                  context.getString(R.string.sensor_thermal_cpu1_description), path, true,
                  1, 1);
            break;
         case 7:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu2), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu2_name),
                  context.getString(R.string.sensor_thermal_cpu2_description), path, true,
                  1, 2);
            break;
         case 8:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_cpu3), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_cpu3_name),
                  context.getString(R.string.sensor_thermal_cpu3_description), path, true,
                  1, 3);
            break;
         case 9:
            // The GPU entries use the shorter argument list without a core number.
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_gpu_side), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_gpu_side_name),
                  context.getString(R.string.sensor_thermal_gpu_side_description), path, true,
                  1);
            break;
         case 10:
            sensor = new ThermalSensor(context.getResources().getInteger(
                  R.integer.sensor_thermal_gpu), MetricType.CELSIUS,
                  context.getString(R.string.sensor_thermal_gpu_name),
                  context.getString(R.string.sensor_thermal_gpu_description), path, true,
                  1);
            break;
      }

      // Null here means the ID had no case, for example sensorID 11.
      return sensor;
   }

   /**
    * Thermal only: isPower below returns false, unlike PowerSensorSource, which reports both.
    */
   @Override
   public boolean isThermal() {
      return true;
   }

   @Override
   public boolean isPower() {
      return false;
   }

}
