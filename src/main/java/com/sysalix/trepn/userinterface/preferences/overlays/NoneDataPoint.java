/*
 * Sensor subclass for the "None" spinner entry, which buildDataPointItems creates with id -1.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.battery.Sensor;

public class NoneDataPoint extends Sensor {

  final AbstractOverlayPreferences owner;

  public NoneDataPoint(AbstractOverlayPreferences owner, int id, MetricType type,
      String measurementDescription, boolean hidden) {
    super(id, type, measurementDescription, hidden);
    this.owner = owner;
  }

}
