/*
 * Passes all four values unchanged to TracepointRecord and inherits its TRACEPOINT record type.
 */
package com.sysalix.trepn.protocol.records;

/**
 * The tracepoint record under the name the record sink builds it by.
 */
public class RangedEventRecord extends TracepointRecord {

  public RangedEventRecord(int id, long timestamp, int cpu, int value) {
    super(id, timestamp, cpu, value);
  }
};
