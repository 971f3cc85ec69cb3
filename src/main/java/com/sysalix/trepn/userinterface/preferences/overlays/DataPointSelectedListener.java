/*
 * Handles a data point spinner selection. It stores the chosen sensor id in the per-overlay editor
 * under the key the spinner was given, adjusts the title, and refreshes the preview.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sysalix.trepn.R;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.utilities.userinterface.ListItem;

public class DataPointSelectedListener implements AdapterView.OnItemSelectedListener {

  final AbstractOverlayPreferences owner;
  /**
   * The key in the per-overlay file where this spinner's sensor id is kept.
   */
  private String preferenceKey;

  public DataPointSelectedListener(AbstractOverlayPreferences owner, String preferenceKey) {
    this.owner = owner;
    this.preferenceKey = preferenceKey;
  }

  /**
   * Changes the title only when it is empty or still equals the name of the sensor saved under
   * this key, so a title the user typed is kept. Example: a title "CPU Load" that matches the
   * saved sensor becomes the new sensor's name, while "My chart" stays.
   */
  private void updateTitle(Sensor dataPoint) {
    EditText titleField = (EditText) owner.findViewById(R.id.preferences_overlay_title);

    if (titleField != null && dataPoint != null) {
      String newTitle = dataPoint.getName();
      // The None entry is matched by its display name and clears the title.
      if (dataPoint.getName().equals(
          owner.getContext().getResources().getString(R.string.preferences_overlay_data_point_none))) {
        newTitle = "";
      }

      String fieldValue = titleField.getText().toString().trim();
      if (fieldValue.equals("")) {
        titleField.setText(newTitle);
      } else {
        int dataPointId = owner.getSavedPreferences().getInt(preferenceKey, -1);
        Sensor existingSensor = SensorManager.getInstance().getSensor(dataPointId);
        if (existingSensor != null) {
          if (fieldValue.equals(existingSensor.getName())) {
            titleField.setText(newTitle);
          }
        }
      }
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Only positions inside dataPoints that hold a sensor entry are acted on, so picking a
    // category header changes nothing.
    if (owner.dataPoints != null && position < owner.dataPoints.size()) {
      ListItem listItem = owner.dataPoints.get(position);
      if (listItem instanceof DataPointItem) {
        Sensor dataPoint = ((DataPointItem) listItem).getDataPoint();
        int dataPointId = dataPoint.getId();
        updateTitle(dataPoint);
        owner.getEditor().putInt(preferenceKey, dataPointId);
        if (owner.getOverlayPreview() != null) {
          owner.getOverlayPreview().loadSavedAppearance();
        }
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // -1 marks this slot as having no data point.
    owner.getEditor().putInt(preferenceKey, -1);
    if (owner.getOverlayPreview() != null) {
      owner.getOverlayPreview().loadSavedAppearance();
    }
  }

}
