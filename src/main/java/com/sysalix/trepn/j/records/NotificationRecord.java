/*
 * Wraps a single int code reported as a NOTIFICATION record; this class gives the code no meaning
 * of its own.
 */
package com.sysalix.trepn.j.records;

public class NotificationRecord extends Record {
  private final int code;
  
  public NotificationRecord(int code) {
      this.code = code;
  }
  
  public int getCode() {
      return this.code;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.NOTIFICATION;
  }
};
