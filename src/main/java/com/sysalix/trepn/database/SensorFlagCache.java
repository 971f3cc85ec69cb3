/*
 * Caches a boolean flag per sensor id in a SparseBooleanArray, beside a fixed enabled switch. Ids
 * never stored read back as false.
 */
package com.sysalix.trepn.database;

import android.util.SparseBooleanArray;

class SensorFlagCache {
  private final SparseBooleanArray values;
  private final boolean enabled;
  final DatabaseHelper owner;

  public SensorFlagCache(DatabaseHelper owner, boolean enabled) {
    this.owner = owner;
    this.values = new SparseBooleanArray();
    this.enabled = enabled;
  }

  public Boolean get(int sensorId) {
    return values.get(sensorId);
  }

  public void put(int sensorId, Boolean value) {
    // Once the cache holds more than 1000 entries, the next put clears it completely before
    // storing, so the size never passes 1001.
    if (values.size() > 1000) {
      values.clear();
    }
    values.put(sensorId, value);
  }

  public boolean isEnabled() {
    return enabled;
  }
}
