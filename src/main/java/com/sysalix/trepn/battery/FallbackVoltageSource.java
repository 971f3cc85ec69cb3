/*
 * Wraps a scaled sensor whose base id is the fixed level given at construction and whose voltage
 * can come from the shared battery reader.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

public class FallbackVoltageSource extends ScaledSensor {

  final BatteryVoltageSource owner;
  private int fixedLevel;

  public FallbackVoltageSource(BatteryVoltageSource realSource, int sensorId, int fixedLevel, MetricType type, String name, float defaultValue, int windowSize)
  {
    super(sensorId, type, name, defaultValue, windowSize, false);
    this.owner = realSource;
    this.fixedLevel = fixedLevel;
  }

  @Override
  public int getBaseId() {
    return this.fixedLevel;
  }

  @Override
  public float getVoltage() {
    float voltage = 0.0f;
    // A window size of -1 selects the shared reader. If that reader returns exactly 0, as when no
    // voltage file exists, or the window size is anything else, the inherited voltage is used.
    if (getWindowSize() == -1) {
      voltage = BatteryVoltageSource.getInstance().getVoltage();
    }
    if (voltage == 0.0f) {
      voltage = super.getVoltage();
    }
    return voltage;
  }

  @Override
  public MetricType getPowerType() {
    if (isPowerMode()) return MetricType.POWER;
    return super.getPowerType();
  }
}
