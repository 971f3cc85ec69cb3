/*
 * Describes every kind of metric with an id, display name, long and short units, a scale, a
 * category, electrical and discrete flags, and mutable minimum and maximum bounds. Because enum
 * constants are single shared instances, those bounds and the timestamp act as global state.
 * Initial values seed the default range, setCurrentRange clamps the current range inside the
 * default one, and resetToInitial copies initial values back into both. fromId maps stored ids
 * back to constants through a map filled once in the static block, and formatValue turns values
 * into labels or numbers for display.
 */
package com.sysalix.trepn.data.model;

import java.text.DecimalFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MetricType {
   /**
    * Arguments are id, name, unit, short unit, scale, initial minimum, initial maximum, category,
    * electrical and discrete; ids must stay distinct because fromId keys on them.
    */
   TIME(0, "Time", "ms", "s", 1000, 0, 60000, MetricCategory.NONE, false, false),
   CURRENT(1, "Current", "uA", "mA", 1000, 0, 1000, MetricCategory.EPM, true, false),
   VOLTAGE(2, "Voltage", "uV", "mV", 1000, 0, 1, MetricCategory.EPM, true, false),
   BATTERY(3, "Current", "uA", "mA", 1000, 0, 1, MetricCategory.EPM, true, false),
   CPU_LOAD(4, "CPU Load", "%", "%", 1, 0, 100, MetricCategory.CPU, false, true),
   NETWORK_BYTES(5, "Network Usage", "bytes", "KB", 1000, 0, 1000, MetricCategory.NETWORK, false, false),
   NETWORK_PACKETS(6, "Network Usage", "packets", "packets", 1, 0, 1, MetricCategory.NETWORK, false, false),
   CPU_FREQUENCY(7, "CPU Frequency", "kHz", "MHz", 1000, 0, 1200000, MetricCategory.CPU, false, true),
   ONLINE_STATE(8, "CPU Online State", "Offline/Online", "Offline/Online", 1, 0, 1, MetricCategory.CPU, false, true),
   WAKELOCKS(9, "Wakelocks", "#", "#", 1, 0, 5, MetricCategory.OTHER, false, true),
   INTERRUPTS(10, "Interrupts", "# of interrupts", "# of interrupts", 100, 0, 10000, MetricCategory.CPU, false, false),
   CPU_SUSPEND(11, "CPU Suspend", "#", "#", 1, 0, 1, MetricCategory.CPU, false, false),
   NUM_PROCESSES(12, "Num Processes", "#", "#", 1, 0, 1, MetricCategory.OTHER, false, false),
   WIFI_RSSI_LEVEL(13, "Wi-Fi RSSI Level", "-dBm", "-dBm", -1, 0, -50, MetricCategory.NETWORK, false, false),
   DATA_STATE(14, "Mobile Data State", "", "", 1, 0, 6, MetricCategory.NETWORK, false, true),
   WIFI_STATE(15, "Wi-Fi State", "", "", 1, 0, 4, MetricCategory.NETWORK, false, true),
   APPLICATION_STATE(16, "Application State", "", "", 1, 0, 10, MetricCategory.OTHER, false, true),
   SCREEN_STATE(17, "Screen State", "", "", 1, 0, 1, MetricCategory.OTHER, false, true),
   MEMORY_USAGE(18, "Memory Usage", "KB", "MB", 1000, 0, 1000000, MetricCategory.OTHER, false, true),
   RESIDENT_SET_SIZE(19, "Resident Set Size", "KB", "MB", 1000, 0, 1000000, MetricCategory.OTHER, false, false),
   POWER(20, "Power", "uW", "mW", 1000, 0, 1000, MetricCategory.EPM, true, false),
   APPLICATION(21, "Application", "", "", 1, 0, 100, MetricCategory.NONE, false, false),
   CPU_USAGE(22, "CPU Load", "%", "%", 1, 0, 100, MetricCategory.CPU, false, true),
   GPU_LOAD(23, "GPU Load", "%", "%", 1, 0, 100, MetricCategory.CPU, false, true),
   BATTERY_REMAINING_PERCENT(24, "Battery Remaining", "%", "%", 1, 0, 100, MetricCategory.EPM, false, true),
   FPS(25, "FPS", "", "", 100, 0, 6000, MetricCategory.OTHER, false, false),
   FPS_MODULE(26, "FPS Module", "", "", 1, 0, 1, MetricCategory.OTHER, false, false),
   BATTERY_STATUS(27, "Battery Status", "", "", 1, 0, 1, MetricCategory.OTHER, false, true),
   BRIGHTNESS(28, "Brightness", "", "", 1, 0, 255, MetricCategory.OTHER, false, true),
   POWER_SAVINGS(29, "Power Savings", "", "", 1, 0, 100, MetricCategory.NONE, false, false),
   BLUETOOTH_STATE(30, "Bluetooth State", "", "", 1, 0, 3, MetricCategory.NETWORK, false, true),
   GPS_STATE(31, "GPS State", "", "", 1, 0, 2, MetricCategory.OTHER, false, true),
   WIFILOCKS(32, "Wifilocks", "#", "#", 1, 0, 5, MetricCategory.OTHER, false, true),
   GPU_FREQUENCY(33, "GPU Frequency", "kHz", "MHz", 1000, 0, 100000, MetricCategory.CPU, false, false),
   BUS_FREQUENCY(34, "Bus Frequency", "kHz", "MHz", 1000, 0, 100000, MetricCategory.OTHER, false, false),
   MEMORY_FREQUENCY(35, "Memory Frequency", "kHz", "MHz", 1000, 0, 100000, MetricCategory.OTHER, false, false),
   CELSIUS(36, "Temperature", "1/10 C", "°C", 10, 1, 100, MetricCategory.THERMAL, false, false),
   DELTA(37, "Delta", "", "", 1000, 0, 1000, MetricCategory.EPM, true, false),
   NETWORK_TRAFFIC_SPEED(38, "Network Traffic", "Bps", "Mbps", 131072, 0, 131072, MetricCategory.NETWORK, false, true),
   COUNTER(39, "Counter", "", "", 1, 0, 1, MetricCategory.OTHER, false, false),
   FAHRENHEIT(40, "Temperature", "1/10 F", "°F", 10, 1, 100, MetricCategory.THERMAL, false, false),
   UNKNOWN(-1, "Unknown Type", "", "", 1, 0, 1000, MetricCategory.NONE, false, false);

   /**
    * Filled in the static block rather than in the constructor, because enum constants are built
    * before this field is initialized.
    */
   private static final Map<Integer, MetricType> typesById = new HashMap();
   private long timestamp;
   private final int id;
   private final String name;
   private final String unit;
   private final String shortUnit;
   private int scale;
   private long currentMin;
   private long currentMax;
   private long defaultMin;
   private long defaultMax;
   private MetricCategory category;
   private boolean electrical;
   private long initialMin;
   private long initialMax;
   private boolean discrete;

   static {
      for(MetricType type : EnumSet.allOf(MetricType.class)) {
         typesById.put(type.getId(), type);
      }

   }

   /**
    * Current, default and initial bounds all start from the same pair; initialMin and initialMax
    * are kept so resetToInitial can restore the others.
    */
   private MetricType(int id, String name, String unit, String shortUnit, int scale, int initialMin, int initialMax, MetricCategory category, boolean electrical, boolean discrete) {
      this.id = id;
      this.name = name;
      this.unit = unit;
      this.shortUnit = shortUnit;
      this.scale = scale;
      this.currentMin = initialMin;
      this.currentMax = initialMax;
      this.defaultMin = initialMin;
      this.defaultMax = initialMax;
      this.category = category;
      this.electrical = electrical;
      this.initialMin = initialMin;
      this.initialMax = initialMax;
      this.discrete = discrete;
   }

   /**
    * Unregistered ids fall back to UNKNOWN, e.g. fromId(99) returns UNKNOWN.
    */
   public static MetricType fromId(int id) {
      return typesById.containsKey(id) ? typesById.get(id) : UNKNOWN;
   }

   /**
    * Covers every constant, since the map holds them all. It resets current and default bounds but
    * not the timestamp, and it restores any initialMax changed by setInitialMax rather than the
    * constructor value.
    */
   public static void resetToInitial() {
      for(MetricType type : typesById.values()) {
         type.currentMin = type.initialMin;
         type.defaultMin = type.initialMin;
         type.currentMax = type.initialMax;
         type.defaultMax = type.initialMax;
      }

   }

   public int getId() {
      return this.id;
   }

   public String formatValue(double value, double range, boolean valueIsZero) {
      String text = "";
      // Rounding lets nearly whole values pick a label: 2.6 becomes state 3.
      int state = (int)Math.round(value);
      // The three connectivity states get word labels; a state outside the listed cases yields an
      // empty string, e.g. WIFI_STATE with 7.
      switch(this) {
         case WIFI_STATE:
            switch(state) {
               case 0:
                  text = "Disabling";
                  break;
               case 1:
                  text = "Off";
                  break;
               case 2:
                  text = "Enabling";
                  break;
               case 3:
                  text = "On";
                  break;
               case 4:
                  text = "Unknown";
            }
            break;
         case DATA_STATE:
            switch(state) {
               case 0:
                  text = "Off";
                  break;
               case 1:
                  text = "Connect";
                  break;
               case 2:
                  text = "Dormant";
                  break;
               case 3:
                  text = "Idle";
                  break;
               case 4:
                  text = "Send";
                  break;
               case 5:
                  text = "Receive";
                  break;
               case 6:
                  text = "Snd/Rcv";
            }
            break;
         case BLUETOOTH_STATE:
            switch(state) {
               case 0:
                  text = "Off";
                  break;
               case 1:
                  text = "Enabling";
                  break;
               case 2:
                  text = "On";
                  break;
               case 3:
                  text = "Disabling";
            }
            break;
         default:
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMinimumFractionDigits(2);
            decimalFormat.setMaximumFractionDigits(2);
            DecimalFormat scientificFormat = new DecimalFormat("0.0E0");
            // The range, not the value, picks the format, and valueIsZero overrides all: with
            // range 5, 3.14159 shows as 3.14; with range 20000, 12345 shows as 1.2E4; otherwise
            // 42.9 is truncated to 42. DecimalFormat uses the default locale, so separators can
            // differ.
            boolean largeRange = range >= 10000.0D;
            boolean smallRange = range <= 10.0D;
            if(valueIsZero) {
               text = "0";
            } else if(smallRange) {
               text = decimalFormat.format(value);
            } else if(largeRange) {
               text = scientificFormat.format(value);
            } else {
               text = Long.toString((long)value);
            }
      }

      return text;
   }

   public void setCurrentMax(long currentMax) {
      this.currentMax = currentMax;
   }

   /**
    * Clamps to the default bounds without checking min against max: for CPU_LOAD with default 0 to
    * 100, setCurrentRange(-5, 150) stores 0 to 100.
    */
   public void setCurrentRange(long currentMin, long currentMax) {
      if(currentMin < this.getDefaultMin()) {
         currentMin = this.getDefaultMin();
      }

      if(currentMax > this.getDefaultMax()) {
         currentMax = this.getDefaultMax();
      }

      this.currentMin = currentMin;
      this.currentMax = currentMax;
   }

   public int getScale() {
      return this.scale;
   }

   /**
    * Returns the label count formatValue knows for each connectivity state, 5, 7 or 4, and passes
    * numStates through for every other type.
    */
   public int resolveStateCount(int numStates) {
      switch(this) {
         case WIFI_STATE:
            numStates = 5;
            break;
         case DATA_STATE:
            numStates = 7;
            break;
         case BLUETOOTH_STATE:
            numStates = 4;
      }

      return numStates;
   }

   public void setDefaultMax(long defaultMax) {
      this.defaultMax = defaultMax;
   }

   /**
    * Leaves the current range as it is, so it may lie outside the new defaults until
    * setCurrentRange is called again.
    */
   public void setDefaultRange(long defaultMin, long defaultMax) {
      this.defaultMin = defaultMin;
      this.defaultMax = defaultMax;
   }

   public String getName() {
      return this.name;
   }

   public void setDefaultMin(long defaultMin) {
      this.defaultMin = defaultMin;
   }

   public long getCurrentMax() {
      return this.currentMax;
   }

   /**
    * Only ever raises defaultMax: for WAKELOCKS with default 5, setInitialMax(8) raises it to 8,
    * while a later setInitialMax(3) leaves 8 until resetToInitial copies 3 back.
    */
   public void setInitialMax(long initialMax) {
      this.initialMax = initialMax;
      if(this.initialMax > this.defaultMax) {
         this.defaultMax = this.initialMax;
      }

   }

   public long getCurrentMin() {
      return this.currentMin;
   }

   /**
    * The timestamp is per constant and so shared by every user of the type.
    */
   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   /**
    * Width of the current range, e.g. 100 for 0 to 100.
    */
   public long getCurrentRange() {
      return this.currentMax - this.currentMin;
   }

   public long getDefaultMax() {
      return this.defaultMax;
   }

   public long getDefaultMin() {
      return this.defaultMin;
   }

   public long getInitialMax() {
      return this.initialMax;
   }

   public boolean isElectrical() {
      return this.electrical;
   }

   public boolean isDiscrete() {
      return this.discrete;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public MetricCategory getCategory() {
      return this.category;
   }

   public String getShortUnit() {
      return this.shortUnit;
   }

   /**
    * Empty units give no suffix; otherwise the unit is bracketed, so CURRENT gives " [mA]".
    */
   public String getShortUnitSuffix() {
      return this.shortUnit.equals("")?"":" [" + this.shortUnit + "]";
   }

   public String getUnitSuffix() {
      return this.unit.equals("")?"":" [" + this.unit + "]";
   }

   /**
    * Adds an h inside the brackets, giving " [mAh]" for CURRENT.
    */
   public String getHourShortUnitSuffix() {
      return this.shortUnit.equals("")?"":" [" + this.shortUnit + "h]";
   }

   /**
    * True for exactly the three types that formatValue and resolveStateCount treat as labelled
    * states.
    */
   public boolean isConnectivityState() {
      return this == BLUETOOTH_STATE || this == DATA_STATE || this == WIFI_STATE;
   }

   /**
    * Uses the short unit, so CURRENT prints as "Current [mA]" and DATA_STATE as just "Mobile Data
    * State".
    */
   public String toString() {
      return this.name + this.getShortUnitSuffix();
   }
}
