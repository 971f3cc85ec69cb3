/*
 * Spinner entry that wraps a single sensor. The collapsed spinner shows its toString, and the
 * drop-down list shows the view from createView.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.utilities.userinterface.ListItem;

public class DataPointItem implements ListItem {

  final AbstractOverlayPreferences owner;
  private final Sensor dataPoint;

  public DataPointItem(AbstractOverlayPreferences owner, Sensor dataPoint) {
    this.owner = owner;
    this.dataPoint = dataPoint;
  }

  @Override
  public boolean isSelectable() {
    // Sensor entries can always be picked, unlike the category headers, which the adapter disables
    // when they report otherwise.
    return true;
  }

  @Override
  public View createView() {
    LayoutInflater inflater =
        (LayoutInflater) owner.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent on every call, so each returned view is new.
    TextView v = (TextView) inflater.inflate(R.layout.sensor_item, null);
    v.setText(dataPoint.getName());
    return v;
  }

  public Sensor getDataPoint() {
    return dataPoint;
  }

  @Override
  public String toString() {
    return dataPoint.getName();
  }
}
