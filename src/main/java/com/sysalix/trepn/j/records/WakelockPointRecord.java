/*
 * A timestamped sample for one application holding an array of ProfileEntry objects, reported as
 * WAKELOCK_POINT.
 */
package com.sysalix.trepn.j.records;

import com.sysalix.trepn.data.model.ProfileEntry;

public class WakelockPointRecord extends Record {
  final private int appId;
  final private long timestamp;
  final private ProfileEntry[] samples;

  public WakelockPointRecord(int appId, long timestamp, ProfileEntry[] samples) {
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
   * Returns the array held by the record itself, so writes to its elements are seen by later
   * readers. A null array passed in comes back as null.
   */
  public ProfileEntry[] getSamples() {
    return this.samples;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.WAKELOCK_POINT;
  }
};
