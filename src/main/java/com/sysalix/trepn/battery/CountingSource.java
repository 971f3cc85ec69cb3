package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

/**
 * Emits 0, 1, 2 and so on, one per update.
 */
public class CountingSource extends AbstractSensor {

  protected int count = 0;

  public CountingSource(int bid, MetricType type, String name) {
    this(bid, type, name, false);
  }

  public CountingSource(int bid, MetricType type, String name, boolean traceOnly) {
    this(bid, type, name, traceOnly, true);
  }

  /**
   * sampleAlways is not stored.
   */
  public CountingSource(int bid, MetricType type, String name, boolean addToSystemTrace, boolean sampleAlways) {
    super(bid, type, name, addToSystemTrace);
  }

  @Override
  public void update() {
    setValue(this.count++);
  }

  @Override
  public void reset()
  {
    // The next update emits 0 again.
    this.count = 0;
  }
}
