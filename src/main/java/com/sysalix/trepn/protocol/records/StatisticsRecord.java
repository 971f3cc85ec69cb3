/*
 * Holds fixed statistics: the constructor sets every field and the getters return them. average is
 * a double while sum, max and min are longs, so the average need not be a whole number.
 * getRecordType returns STATISTICS for this class and for SensorStatisticsRecord.
 */
package com.sysalix.trepn.protocol.records;

import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.j.records.RecordType;

/**
 * Statistics of one sensor pushed to the client, laid out as the application state statistics
 * record is, without the application id.
 */
public class StatisticsRecord extends Record {
  private final int code;
  private final double average;
  private final long sum;
  private final long max;
  private final long min;

  public StatisticsRecord(int code, double average, long sum, long max, long min) {
    this.code = code;
    this.average = average;
    this.sum = sum;
    this.max = max;
    this.min = min;
  }

  public int getCode() {
    return this.code;
  }

  public double getAverage() {
    return this.average;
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

  @Override
  public RecordType getRecordType() {
    return RecordType.STATISTICS;
  }
};
