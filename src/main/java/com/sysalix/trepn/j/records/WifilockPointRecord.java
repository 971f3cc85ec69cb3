/*
 * Same shape as the wakelock sample, an app id and timestamp plus an array, here of ProcessInfo,
 * reported as WIFILOCK_POINT.
 */
package com.sysalix.trepn.j.records;

import com.sysalix.trepn.data.model.ProcessInfo;

public class WifilockPointRecord extends Record {
  final private int appId;
  final private long timestamp;
  final private ProcessInfo[] samples;

  public WifilockPointRecord(int appId, long timestamp, ProcessInfo[] samples) {
    this.appId = appId;
    this.timestamp = timestamp;
    this.samples = samples;
  }

  public int getAppId() {
    return this.appId;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  /**
   * Hands back the stored array itself, and it is null when null was passed, unlike the holders
   * arrays of the lock records.
   */
  public ProcessInfo[] getSamples() {
    return this.samples;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.WIFILOCK_POINT;
  }
};
