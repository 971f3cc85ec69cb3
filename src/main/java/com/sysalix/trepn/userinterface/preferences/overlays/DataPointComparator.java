/*
 * Orders sensors for the spinner list: first by category, then by name, ignoring case.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import com.sysalix.trepn.battery.Sensor;

import java.util.Comparator;

/**
 * Used to sort the collection sensors.
 */
public class DataPointComparator implements Comparator {

  final AbstractOverlayPreferences owner;

  public DataPointComparator(AbstractOverlayPreferences owner) {
    this.owner = owner;
  }

  public DataPointComparator() {
    this(null);
  }

  /**
   * If either argument is null, the result is 0 and the two sort as equal. Example: "cpu" and
   * "Battery" in the same category give a positive result, so "Battery" comes first.
   */
  public int compareDataPoints(Sensor dataPoint1, Sensor dataPoint2) {
    int diff = 0;
    if (dataPoint1 != null && dataPoint2 != null) {
      diff = dataPoint1.getType().getCategory().compareTo(dataPoint2.getType().getCategory());
      if (diff == 0) {
        diff = dataPoint1.getName().compareToIgnoreCase(dataPoint2.getName());
      }
    }
    return diff;
  }

  @Override
  public int compare(Object object1, Object object2) {
    // Every element must be a Sensor, or the cast throws ClassCastException.
    return compareDataPoints((Sensor) object1, (Sensor) object2);
  }
}
