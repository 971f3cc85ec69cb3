/*
 * Reports a running count as its sensor value: each update publishes the current count and then
 * increments it, so successive updates give 0, 1, 2, and reset makes the next update report 0
 * again.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

public class CountingSource extends AbstractSensor {

  protected int count = 0;

  public CountingSource(int sensorId, MetricType type, String name) {
    this(sensorId, type, name, false);
  }

  public CountingSource(int sensorId, MetricType type, String name, boolean traceOnly) {
    this(sensorId, type, name, traceOnly, true);
  }

  public CountingSource(int sensorId, MetricType type, String name, boolean addToSystemTrace, boolean sampleAlways) {
    super(sensorId, type, name, addToSystemTrace);
  }

  @Override
  public void update() {
    setValue(this.count++);
  }

  @Override
  public void reset()
  {
    this.count = 0;
  }
}
