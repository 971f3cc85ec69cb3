/*
 * Holds four final fields set once and read through getters. The timestamp is a long and the other
 * three are ints. getRecordType returns TRACEPOINT, and RangedEventRecord inherits it unchanged.
 */
package com.sysalix.trepn.protocol.records;

import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.j.records.RecordType;

/**
 * One point of a sensor pushed to the client: sensor id, timestamp and two int values (the
 * sensor's min and max value of the point).
 */
public class TracepointRecord extends Record {
  private final int id;
  private final long timestamp;
  private final int cpu;
  private final int value;

  public TracepointRecord(int id, long timestamp, int cpu, int value) {
    this.id = id;
    this.timestamp = timestamp;
    this.cpu = cpu;
    this.value = value;
  }

  public int getId() {
    return this.id;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public int getCpu() {
    return this.cpu;
  }

  public int getValue() {
    return this.value;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.TRACEPOINT;
  }
};
