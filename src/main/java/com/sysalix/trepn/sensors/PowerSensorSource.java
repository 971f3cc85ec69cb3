/*
 * Turns current readings from named power rails into scaled sensors. createPowerSensor matches an
 * exact label against a fixed list, then replaces the caller's sensorID and entryID with
 * rail-specific resource values and takes the description and scale from the matching PowerRail.
 * Only MetricType.CURRENT inputs with a recognised label produce a sensor, and that sensor is
 * always built as DELTA with absolute set to false. Thermal behaviour, including isThermal
 * returning true, comes unchanged from BaseSensorSource.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.MetricType;

/**
 * Final subclass that overrides the power methods of BaseSensorSource and keeps its thermal table,
 * so isPower and isThermal both return true for this factory.
 */
public final class PowerSensorSource extends BaseSensorSource {
   /**
    * The index reported for this source is the integer resource for battery voltage, resolved
    * afresh on each call.
    */
   @Override
   public int getSensorIndex(Context context) {
      return context.getResources().getInteger(R.integer.sensor_voltage_battery);
   }

   /**
    * Parameters are defaults: sensorID and entryID are overwritten whenever the label matches a
    * rail, while index and defaultValue pass straight through to the sensor.
    */
   @Override
   public Sensor createPowerSensor(Context context, int sensorID, int index, MetricType valueMetric,
         String label, float defaultValue, int entryID) {
      // Set defaults
      String description = null;
      float scale = 1;

      // Attempt to get a specialized sensor
      if(valueMetric == MetricType.CURRENT) {
         // Matching uses exact, case-sensitive equals. For example, CURRENT with label "DDR" sets
         // sensorID from sensor_power_ram, entryID from sensor_voltage_ram, description "System
         // Memory (RAM)" and scale 1f.
         if (label.equals("PM8994 SMPS_8A to MSM APC0")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_cpu_1_to_4);
            description = PowerRail.CPU_1_TO_4.getLabel();
            scale = PowerRail.CPU_1_TO_4.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_cpu_1_to_4);
         } else if (label.equals("PM8994 SMPS_9A_10A_11A")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_cpu_5_to_8);
            description = PowerRail.CPU_5_TO_8.getLabel();
            scale = PowerRail.CPU_5_TO_8.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_cpu_5_to_8);
         } else if (label.equals("Front Camera")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_front_camera);
            description = PowerRail.FRONT_CAMERA.getLabel();
            scale = PowerRail.FRONT_CAMERA.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_front_camera);
         } else if (label.equals("Graphics")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_graphics);
            description = PowerRail.GRAPHICS.getLabel();
            scale = PowerRail.GRAPHICS.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_graphics);
         } else if (label.equals("eMMC/SD Card")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_internal_memory_sdcard);
            description = PowerRail.INTERNAL_MEMORY_SDCARD.getLabel();
            scale = PowerRail.INTERNAL_MEMORY_SDCARD.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_internal_memory_sdcard);
         } else if (label.equals("LCD Backlight")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_lcd_backlight);
            description = PowerRail.LCD_BACKLIGHT.getLabel();
            scale = PowerRail.LCD_BACKLIGHT.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_lcd_backlight);
         } else if (label.equals("DDR")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_ram);
            description = PowerRail.RAM.getLabel();
            scale = PowerRail.RAM.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_ram);
         } else if (label.equals("Rear Camera")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_rear_camera);
            description = PowerRail.REAR_CAMERA.getLabel();
            scale = PowerRail.REAR_CAMERA.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_rear_camera);
         } else if (label.equals("Sensors AVDD")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_sensors);
            description = PowerRail.SENSORS.getLabel();
            scale = PowerRail.SENSORS.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_sensors);
         } else if (label.equals("USB/VDDMX")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_usb);
            description = PowerRail.USB.getLabel();
            scale = PowerRail.USB.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_usb);
         } else if (label.equals("WiFi/BT VDD_3P3")) {
            sensorID = context.getResources().getInteger(R.integer.sensor_power_wlan_bt);
            description = PowerRail.WLAN_BT.getLabel();
            scale = PowerRail.WLAN_BT.getScale();
            entryID = context.getResources().getInteger(R.integer.sensor_voltage_wlan_bt);
         }
      }

      // Create the sensor based off of our possibly modified params.
      ScaledSensor sensor = null;
      // A non-null description is the only signal that a rail matched; an unmatched label returns
      // null without creating anything.
      if (description != null) {
         MetricType mt = valueMetric;
         boolean absolute = true;
         // Since description is only set inside the CURRENT branch, this test is true whenever
         // this block runs, so every sensor created here uses MetricType.DELTA with absolute
         // false.
         if (valueMetric == MetricType.CURRENT) {
            absolute = false;
            mt = MetricType.DELTA;
         }
         sensor = new ScaledSensor(sensorID, index, scale, mt, description, defaultValue,
               entryID, absolute);
      }

      return sensor;
   }

   /**
    * Overrides the base false, marking this factory as a power source alongside the inherited
    * thermal support.
    */
   @Override
   public boolean isPower() {
      return true;
   }
}
