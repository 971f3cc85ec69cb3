/*
 * Lists the kinds a Record reports from getRecordType; a switch over it should handle each
 * constant.
 */
package com.sysalix.trepn.j.records;

public enum RecordType {
  COMMAND,
  APPLICATION,
  TRACEPOINT,
  APPLICATION_STATE_POINT,
  APPLICATION_POINT,
  METADATA,
  STATISTICS,
  APPLICATION_STATISTICS,
  APPLICATION_STATE_STATISTICS,
  NOTIFICATION,
  WAKELOCK,
  WAKELOCK_POINT,
  WIFILOCK,
  WIFILOCK_POINT
}
