/*
 * Settings screen for the voltmeter overlay. It fills the single data point spinner from
 * loadDataPoints, selects the stored sensor, attaches a selection listener for the first data
 * point key, and then lets the base class load the title, transparency and preview.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.userinterface.overlays.VoltmeterOverlay;
import com.sysalix.trepn.utilities.userinterface.ListItem;

public class VoltmeterOverlayPreferences extends AbstractOverlayPreferences {

  public VoltmeterOverlayPreferences(Context context) {
    super(context);
  }

  public VoltmeterOverlayPreferences(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Populates the spinner with the sensors we can choose from. Sets the saved sensor once the list
   * is populated.
   */
  @Override
  public void populateViews() {
    // Must be assigned before the adapter is created, because the spinner positions index this
    // list.
    dataPoints = loadDataPoints();

    Spinner dataPointView = (Spinner) findViewById(R.id.preferences_overlay_first_data_point);
    int dataPointId = getSavedPreferences().getInt(
        getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point),
        -1);
    ArrayAdapter<ListItem> adapter =
        new DataPointAdapter(this, getContext(), android.R.layout.simple_spinner_item, dataPoints);
    dataPointView.setAdapter(adapter);
    // Example: a saved id of 12 in the list [NONE header, None, X header, A(5), B(12)] selects
    // position 4. An id that is not found leaves the selection alone. A saved -1 selects position
    // 0, which is the first entry.
    if (dataPointId != -1) {
      for (int i = 0; i < dataPoints.size(); i++) {
        ListItem listItem = dataPoints.get(i);
        if (listItem instanceof DataPointItem) {
          Sensor dataPoint = ((DataPointItem) listItem).getDataPoint();
          if (dataPointId == dataPoint.getId()) {
            dataPointView.setSelection(i);
            break;
          }
        }
      }
    } else {
      dataPointView.setSelection(0);
    }
    dataPointView.setOnItemSelectedListener(new DataPointSelectedListener(this,
        getContext().getResources().getString(
            R.string.preferences_saved_overlay_first_data_point)));

    // Runs last, so the spinner and dataPoints are ready before the preview reloads.
    super.populateViews();
  }

  /**
   * Returns the voltmeter overlay preview
   */
  @Override
  protected OverlayBaseView getOverlayPreview() {
    // Finds the voltmeter view on first use and caches it through setOverlayPreview. Once the
    // layout is inflated, setOverlayId in the base class can then reach the preview.
    if (super.getOverlayPreview() == null) {
      setOverlayPreview((VoltmeterOverlay) findViewById(R.id.preferences_overlay_voltmeter));
    }
    return super.getOverlayPreview();
  }
}
