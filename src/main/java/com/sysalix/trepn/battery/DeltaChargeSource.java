/*
 * Turns a battery charge file into a sensor value. It either scales the raw reading by device or,
 * in time mode, reports the charge change per millisecond between consecutive updates. Voltage for
 * power mode comes from the shared BatteryVoltageSource instance, which must exist before
 * getVoltage runs.
 */
package com.sysalix.trepn.battery;

import android.os.Build;

import com.sysalix.trepn.data.model.MetricType;

import java.io.IOException;
import java.io.RandomAccessFile;

public class DeltaChargeSource extends AbstractSensor {

  final BatteryVoltageSource owner;
  private int lastCharge;
  private long lastTimeMillis;
  private boolean firstSample = true;
  private final boolean timeBased;
  private boolean sonyOrNexus6 = false;
  private boolean nexus7 = false;

  public DeltaChargeSource(BatteryVoltageSource deltaSource, int sensorId, MetricType type, String name, String units, String file,
      boolean timeMode) {
    super(sensorId, type, name, units, file);
    this.owner = deltaSource;
    this.timeBased = timeMode;
    this.sonyOrNexus6 = (Build.MANUFACTURER.equalsIgnoreCase("Sony")) || (Build.MODEL.equalsIgnoreCase("Nexus 6")) || (Build.MODEL.equalsIgnoreCase("Nexus 9"));
    this.nexus7 = Build.MODEL.equalsIgnoreCase("Nexus 7");
  }

  @Override
  public void update()
  {
    if (!this.timeBased) {
      // On the first group of matched devices the raw reading is negated, and on the second it is
      // multiplied by -1000. Elsewhere the inherited update handles it.
      if (this.sonyOrNexus6) setValue(-readValue());
      else if (this.nexus7) setValue(readValue() * -1000);
      else super.update();
    } else {
      long nowMillis = System.currentTimeMillis();
      int charge = readCharge();
      // The first time-mode update only records a baseline and sets no value.
      if (this.firstSample) {
        this.firstSample = false;
      } else {
        int elapsedMillis = (int)(nowMillis - this.lastTimeMillis);
        int deltaCharge = charge - this.lastCharge;
        if (isPowerMode()) {
          deltaCharge = (int)(deltaCharge * getVoltage());
        }
        // Integer division: a rise from 18000000 to 18360000 over 1000 ms gives 360, or 1440 in
        // power mode at 4.0 V. A drop, no change or zero elapsed time gives 0.
        if ((elapsedMillis > 0) && (deltaCharge > 0))
          setValue(deltaCharge / elapsedMillis);
        else
          setValue(0);
      }
      this.lastTimeMillis = nowMillis;
      this.lastCharge = charge;
    }
  }

  @Override
  public float getVoltage() {
    return BatteryVoltageSource.getInstance().getVoltage();
  }

  public int readCharge() {
    int result = 0;
    RandomAccessFile inp = null;
    try {
      String line;
      inp = new RandomAccessFile(getFilePath(), "r");
      // The first three characters are skipped before parsing, and the number is scaled by
      // 3600000, so a line of abc5 gives 18000000. Lines of three characters or fewer give 0.
      if ((line = inp.readLine()).length() > 3)
        result = (int)(Integer.parseInt(line.substring(3)) * 3600 * 1000L);
    }
    catch (NumberFormatException e)
    {
    }
    catch (IOException e) {
    } finally {
      if (inp != null) try { inp.close(); } catch (IOException e) {
      }
    }
    return result;
  }

  @Override
  public MetricType getPowerType() {
    if (isPowerMode()) return MetricType.POWER;
    return super.getPowerType();
  }
}
