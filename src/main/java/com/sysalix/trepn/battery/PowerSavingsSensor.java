package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

/**
* Placeholder sensor for power savings values; it reads no data of its own.
*/
public class PowerSavingsSensor extends Sensor {

   /**
    * Uses the fixed id -2 and is not test-only.
    */
   public PowerSavingsSensor() {
       super(
               -2,
               MetricType.POWER_SAVINGS,
               "Power Savings",
               false);
   }
}
