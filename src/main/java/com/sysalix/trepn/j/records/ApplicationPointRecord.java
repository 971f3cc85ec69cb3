/*
 * Holds one per-application sample: an app id, a timestamp, a double value and four long fields
 * (duration, start, end, total), all set once by the constructor and read back through getters.
 * getRecordType reports APPLICATION_POINT, so code holding a plain Record can tell which subclass
 * it has before casting.
 */
package com.sysalix.trepn.j.records;

public class ApplicationPointRecord extends Record {
  final private int appId;
  final private long timestamp;
  final private double value;
  final private long duration;
  final private long start;
  final private long end;
  final private long total;
  
  /**
   * Stores each argument unchanged; nothing here checks that start, end and duration agree with
   * each other.
   */
  public ApplicationPointRecord(int appId, long timestamp, double value, long duration, long start, long end, long total) {
    this.appId = appId;
    this.timestamp = timestamp;
    this.value = value;
    this.duration = duration;
    this.start = start;
    this.end = end;
    this.total = total;
  }
  
  public int getAppId() {
    return this.appId;
  }
  
  public long getTimestamp() {
    return this.timestamp;
  }
  
  public double getValue() {
    return this.value;
  }
  
  public long getDuration() {
    return this.duration;
  }
  
  public long getStart() {
    return this.start;
  }
  
  public long getEnd() {
    return this.end;
  }
  
  public long getTotal() {
    return this.total;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.APPLICATION_POINT;
  }
};
