/*
 * Passes all five values unchanged to StatisticsRecord and so reports the STATISTICS record type.
 */
package com.sysalix.trepn.protocol.records;

/**
 * The statistics record under the name the record sink builds it by.
 */
public class SensorStatisticsRecord extends StatisticsRecord {

  public SensorStatisticsRecord(int code, double average, long sum, long max, long min) {
    super(code, average, sum, max, min);
  }
};
