/*
 * Each constant pairs a display label with a scale factor that PowerSensorSource copies into the
 * ScaledSensor it builds for that rail.
 */
package com.sysalix.trepn.sensors;

enum PowerRail {
   CPU_1_TO_4("CPU (Cores 1-4)", 1f),
   CPU_5_TO_8("CPU (Cores 5-8)", 1f),
   FRONT_CAMERA("Front Camera", 1f),
   GRAPHICS("Graphics (GPU)", 1f),
   INTERNAL_MEMORY_SDCARD("Internal Memory/SD Card", 1f),
   LCD_BACKLIGHT("LCD Backlight", 1f),
   RAM("System Memory (RAM)", 1f),
   REAR_CAMERA("Rear Camera", 1f),
   SENSORS("Sensors", 1f),
   USB("USB", 1f),
   WLAN_BT("Wi-Fi/Bluetooth", 1f);

   private final String label;
   /**
    * Every constant passes 1f, so each rail hands the same factor to ScaledSensor.
    */
   private final float scale;

   PowerRail(String label, float scale) {
      this.label = label;
      this.scale = scale;
   }

   public String getLabel() {
      return label;
   }

   public float getScale() {
      return scale;
   }
}
