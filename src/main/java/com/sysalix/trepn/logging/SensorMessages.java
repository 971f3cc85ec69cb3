/*
 * Builds fixed-format log text for one sensor read, with either its timestamp and value on success
 * or its status on failure.
 */
package com.sysalix.trepn.logging;

public final class SensorMessages
{    
  public static String formatSensorSuccess(int pid, long timestamp, int value)
  {
    return "Sensor Success: id = " + pid + " (timestamp = " + timestamp +
           " value = " + value + ")";
  }
  
  public static String formatSensorFailure(int pid, int status)
  {
    return "Sensor Failure: id = " + pid + " (status = " + status + ")";
  }
}
