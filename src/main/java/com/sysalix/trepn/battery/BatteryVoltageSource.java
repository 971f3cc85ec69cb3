/*
 * Holds one process-wide battery voltage reader and the sensor that reports through it.
 * createFallback or tryCreateDelta stores a new instance in the static field that getInstance
 * returns, so one of them must run first; until then getInstance returns null. In delta mode the
 * instance wraps a DeltaChargeSource reading a charge file, otherwise a FallbackVoltageSource, and
 * getSource returns whichever was built. Both wrapped sources call back into getVoltage on the
 * stored instance to read the battery voltage from sysfs.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BatteryVoltageSource extends Sensor {

  /**
   * Set by each successful factory call, replacing any earlier instance.
   */
  private static BatteryVoltageSource deltaSource = null;

  private FallbackVoltageSource fallbackSource;
  private DeltaChargeSource deltaSourceRef;

  private boolean deltaMode;
  private File voltageFile;
  private float fallbackVoltage;

  private BatteryVoltageSource(int sensorId, int fixedLevel, MetricType type, String name, float defaultValue, int windowSize)
  {
    super(sensorId, type, name, false);
    this.fallbackSource = new FallbackVoltageSource(this, sensorId, fixedLevel, type, name, defaultValue, windowSize);
    this.deltaMode = false;
    this.voltageFile = new File("/sys/class/power_supply/battery/voltage_now");
    // Only this constructor sets fallbackVoltage; in delta mode it stays 0, so read failures there
    // yield 0.
    this.fallbackVoltage = defaultValue;
    // When voltage_now is absent the second path is used even if it is also absent, and getVoltage
    // then returns 0.
    if (!voltageFile.exists()) {
      voltageFile = new File("/sys/class/power_supply/battery/batt_vol");
    }
  }

  private BatteryVoltageSource(int sensorId, MetricType type, String name, String units, String file, boolean timeMode)
  {
    super(sensorId, type, name, false);
    this.deltaSourceRef = new DeltaChargeSource(this, sensorId, type, name, units, file, timeMode);
    this.deltaMode = true;
    this.voltageFile = new File("/sys/class/power_supply/battery/voltage_now");
    if (!voltageFile.exists()) {
      voltageFile = new File("/sys/class/power_supply/battery/batt_vol");
    }
  }

  public static boolean createFallback(int sensorId, int fixedLevel, MetricType type, String name, float defaultValue, int windowSize)
  {
    deltaSource = new BatteryVoltageSource(sensorId, fixedLevel, type, name, defaultValue, windowSize);
    return true;
  }

  public static boolean tryCreateDelta(int sensorId, MetricType type, String name, String units, String filePath, boolean timeMode)
  {
    RandomAccessFile f = null;
    boolean valid = false;
    int failCount = 3;
    // Up to three attempts are made. An empty file or any read error moves on to the next try
    // after a 100 ms pause. A failure on the last try still sleeps once, then returns false and
    // leaves the stored instance unchanged.
    while (failCount-- > 0) {
      try {
        f = new RandomAccessFile(filePath, "r");
        if (f.readLine() != null) {
          valid = true;
          deltaSource = new BatteryVoltageSource(sensorId, type, name, units, filePath, timeMode);
          break;
        }
      } catch (FileNotFoundException e) {
      } catch (NumberFormatException e) {
      } catch (IOException e) {
      } finally {
        if (f != null) {
          try {
            f.close();
          } catch (IOException e) {
          }
        }
      }
      try
      {
        Thread.sleep(100L);
      } catch (InterruptedException ex) {
      }
    }
    return valid;
  }

  public static BatteryVoltageSource getInstance() {
    return deltaSource;
  }

  public Sensor getSource() {
    return this.deltaMode ? this.deltaSourceRef : this.fallbackSource;
  }

  /**
   * After this, getSource returns null in either mode.
   */
  public void clearSources() {
    this.fallbackSource = null;
    this.deltaSourceRef = null;
  }

  @Override
  public boolean isDirect() {
    return !this.deltaMode;
  }

  @Override
  public boolean isDelta() {
    return this.deltaMode;
  }

  @Override
  public float getVoltage() {
    float result = 0.0f;
    RandomAccessFile inp = null;
    try {
      if (this.voltageFile.exists()) {
        inp = new RandomAccessFile(this.voltageFile, "r");
        // For example, 4200000 gives 4.2 V and 4200 also gives 4.2 V. A missing file skips this
        // step and returns 0, not fallbackVoltage.
        float mV = Integer.parseInt(inp.readLine());
        // readings of 1000000 and above are taken as microvolts, lower ones as millivolts
        result = mV >= 1000000.0f ? mV / 1000000.0f : mV / 1000.0f;
      }
    } catch (FileNotFoundException e) {
      result = this.fallbackVoltage;
    } catch (NumberFormatException e) {
      result = this.fallbackVoltage;
    } catch (IOException e) {
      result = this.fallbackVoltage;
    } finally {
      if (inp != null)
        try {
          inp.close();
        } catch (IOException e) {
        }
    }
    return result;
  }
}
