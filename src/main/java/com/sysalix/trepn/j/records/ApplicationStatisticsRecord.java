/*
 * Aggregate figures for one application, reported as APPLICATION_STATISTICS. Average, sample
 * count, sum, max, min, stddev, peak, spread, first and last seen times and total are all passed
 * in and returned unchanged.
 */
package com.sysalix.trepn.j.records;

public class ApplicationStatisticsRecord extends Record {
  final private int appId;
  final private double average;
  final private int sampleCount;
  final private long sum;
  final private long max;
  final private long min;
  /**
   * The stddev field is a long while average is a double, so any fractional part is already
   * dropped before the value reaches this record.
   */
  final private long stddev;
  private final long peak;
  private final long spread;
  private final long lastSeen;
  private final long firstSeen;
  private final long total;
  
  /**
   * Takes twelve arguments in a fixed order, with several adjacent longs. Swapping lastSeen and
   * firstSeen, for example, still compiles, so callers must follow this order exactly.
   */
  public ApplicationStatisticsRecord(int appId, double average, int sampleCount, long sum, long max, long min, long stddev, long peak, long spread, long lastSeen, long firstSeen, long total) {
    this.appId = appId;
    this.average = average;
    this.sampleCount = sampleCount;
    this.sum = sum;
    this.max = max;
    this.min = min;
    this.stddev = stddev;
    this.peak = peak;
    this.spread = spread;
    this.lastSeen = lastSeen;
    this.firstSeen = firstSeen;
    this.total = total;
  }
  
  public int getAppId() {
    return this.appId;
  }
  
  public double getAverage() {
    return this.average;
  }
  
  public int getSampleCount() {
    return this.sampleCount;
  }
  
  public long getSum() {
    return this.sum;
  }
  
  public long getMax() {
    return this.max;
  }
  
  public long getMin() {
    return this.min;
  }
  
  public long getStddev() {
    return this.stddev;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.APPLICATION_STATISTICS;
  }

  public long getPeak() {
    return this.peak;
  }

  public long getSpread() {
    return this.spread;
  }

  public long getLastSeen() {
    return this.lastSeen;
  }

  public long getFirstSeen() {
    return this.firstSeen;
  }

  public long getTotal() {
    return this.total;
  }
};
