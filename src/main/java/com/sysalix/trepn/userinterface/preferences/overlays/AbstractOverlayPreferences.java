/*
 * Builds the overlay settings screen. It makes the sorted, category-grouped list of sensors
 * offered in the data point spinners, and it fills the title field and transparency bar from
 * stored values. Edits go through three lazily created editors: one on a per-overlay file named
 * after the overlay id, one on the app's default store, and one on the selected data point store.
 * The listener classes write through these editors and then ask the preview to reload, and
 * applyPreferences commits all three. A subclass such as VoltmeterOverlayPreferences supplies the
 * preview and fills dataPoints before calling this class's populateViews.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.collection.SensorCollectionManager;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricCategory;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.utilities.common.PreferencesEditor;
import com.sysalix.trepn.utilities.userinterface.CategoryItem;
import com.sysalix.trepn.utilities.userinterface.ListItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Preferences editor for the generic overlay views.
 *
 */
public abstract class AbstractOverlayPreferences extends RelativeLayout {

  /**
   * Backs the data point spinners in adapter-position order. getDataPointsToSelect and
   * DataPointSelectedListener index it by spinner position, so it must be filled first.
   */
  protected ArrayList<ListItem> dataPoints;
  private PreferencesEditor editor;
  private PreferencesEditor generalPreferencesEditor;
  private PreferencesEditor dataPointsEditor;
  private OverlayBaseView overlayPreview;
  /**
   * Names the per-overlay preference file; stays 0 until setOverlayId is called.
   */
  private int overlayId = 0;

  public AbstractOverlayPreferences(Context context) {
    super(context);
  }

  public AbstractOverlayPreferences(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Sorts the given list in place by category, then by name. Returns a NONE header, a None entry
   * with id -1, and then each non-null, non-hidden sensor, with a header added wherever the
   * category changes. A null or empty list gives an empty result with no None entry. Example:
   * sorted A and B in category X, then C in Y, give NONE header, None, X header, A, B, Y header,
   * C.
   */
  protected ArrayList<ListItem> buildDataPointItems(ArrayList<Sensor> sensors) {
    ArrayList<ListItem> items = new ArrayList<ListItem>();

    if (sensors != null) {
      Collections.sort(sensors, new DataPointComparator(this));
      if (sensors.size() > 0) {
        items.add(new CategoryItem(getContext(), MetricCategory.NONE));
        Sensor noneDataPoint =
            new NoneDataPoint(
                this,
                -1,
                MetricType.UNKNOWN,
                getResources().getString(R.string.preferences_overlay_data_point_none),
                false);
        items.add(new DataPointItem(this, noneDataPoint));

        Sensor lastDataPoint = noneDataPoint;
        for (int i = 0; i < sensors.size(); i++) {
          Sensor dataPoint = sensors.get(i);
          if (dataPoint != null && !dataPoint.isHidden()) {
            // The first real sensor is compared against the None entry, so it gets a header unless
            // its category equals that of MetricType.UNKNOWN.
            if (lastDataPoint != null
                && lastDataPoint.getType().getCategory() != dataPoint.getType().getCategory()) {
              items.add(new CategoryItem(getContext(), dataPoint.getType().getCategory()));
            }
            items.add(new DataPointItem(this, dataPoint));

            lastDataPoint = dataPoint;
          }
        }
      }
    }

    return items;
  }

  /**
   * Both widgets are optional. The title comes from the per-overlay file, defaulting to empty, and
   * the transparency comes from the default store.
   */
  protected void populateViews() {
    EditText titleField = (EditText) findViewById(R.id.preferences_overlay_title);
    if (titleField != null) {
      SharedPreferences preferences = getSavedPreferences();
      titleField.setText(preferences.getString(
          getResources().getString(R.string.preferences_saved_overlay_title), ""));
      // The watcher is attached after setText, so loading the stored title is not written back
      // through the editor.
      titleField.addTextChangedListener(new TitleTextWatcher(this, titleField));
    }

    SeekBar seekBar = (SeekBar) findViewById(R.id.preferences_overlay_transparency);
    if (seekBar != null) {
      SharedPreferences preferences = getSavedGeneralPreferences();
      seekBar.setProgress(preferences.getInt(getResources().getString(
          R.string.preferences_saved_general_overlay_transparency), getResources().getInteger(
          R.integer.preferences_general_default_transparency)));
      // The listener is set after setProgress, so the loaded value is not echoed into the general
      // editor.
      seekBar.setOnSeekBarChangeListener(new TransparencySeekBarListener(this));
    }

    getOverlayPreview().setDialogPreview(true);
    getOverlayPreview().loadSavedAppearance();
  }

  /**
   * Save the selected data points to the selected data point store.
   */
  public void saveSelectedDataPoints() {
    int[] dataPointIds = getDataPointsToSelect();
    for (int dataPointId : dataPointIds) {
      // Each id that SensorManager knows is stored with its decimal string as key, e.g. id 7 under
      // "7". The value -3 instead sets the show-app-stats flag in the default store.
      if (dataPointId != -1 && (SensorManager.getInstance().getSensor(dataPointId) != null)) {
        getDataPointsEditor().putInt(String.valueOf(dataPointId), dataPointId);
      } else if (dataPointId == -3) {
        getGeneralPreferencesEditor().putBoolean(
            getResources().getString(R.string.preferences_saved_general_show_app_stats), true);
      }
    }
  }

  /**
   * Apply changes to editors
   */
  public void applyPreferences() {
    // Each getter creates its editor if it is missing, so all three are committed even when
    // nothing was edited.
    getEditor().applyChanges();
    getGeneralPreferencesEditor().applyChanges();
    getDataPointsEditor().applyChanges();
  }

  /**
   * While a session is profiling, the sensors come from both the collection manager and the
   * monitor; otherwise they come from the general settings. With no profile data the result is
   * empty.
   */
  protected ArrayList<ListItem> loadDataPoints() {
    ArrayList<ListItem> dataPoints = new ArrayList<ListItem>();
    ProfileSession generalSettings = ProfilingManager.getInstance().getProfileData();
    if (generalSettings != null) {
      ArrayList<Sensor> sensors = new ArrayList<Sensor>();
      if (generalSettings.getState() == SessionState.PROFILING) {
        sensors.addAll(SensorCollectionManager.getInstance().getSensors());
        sensors.addAll(SensorMonitor.getInstance().getSensors());
      } else {
        sensors = AppPreferences.getInstance().getGeneralSettings().getSensors();
      }
      dataPoints = buildDataPointItems(sensors);
    }
    return dataPoints;
  }

  protected PreferencesEditor getDataPointsEditor() {
    if (dataPointsEditor == null) {
      // Created on first use and then reused.
      SharedPreferences preferences =
          getContext().getSharedPreferences(
              getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
      dataPointsEditor = new PreferencesEditor(preferences);
    }
    return dataPointsEditor;
  }

  /**
   * Returns the ids picked in the first and second spinners. Each is -1 when its spinner is
   * absent, has no selection, shows a header, or shows the None entry.
   */
  protected int[] getDataPointsToSelect() {
    // Get the first selected data point
    Spinner dataPointSelector = (Spinner) findViewById(R.id.preferences_overlay_first_data_point);
    ListItem selectedItem = null;
    if (dataPointSelector != null && dataPointSelector.getSelectedItemPosition() >= 0) {
      selectedItem = dataPoints.get(dataPointSelector.getSelectedItemPosition());
    }
    int dataPointId1 = -1;
    if (selectedItem != null && selectedItem instanceof DataPointItem) {
      Sensor dataPoint = ((DataPointItem) selectedItem).getDataPoint();
      dataPointId1 = dataPoint.getId();
    }

    // Get the second selected data point
    Spinner dataPointSelector2 = (Spinner) findViewById(R.id.preferences_overlay_second_data_point);
    ListItem selectedItem2 = null;
    if (dataPointSelector2 != null && dataPointSelector2.getSelectedItemPosition() >= 0) {
      selectedItem2 = dataPoints.get(dataPointSelector2.getSelectedItemPosition());
    }
    int dataPointId2 = -1;
    if (selectedItem2 != null && selectedItem2 instanceof DataPointItem) {
      Sensor dataPoint = ((DataPointItem) selectedItem2).getDataPoint();
      dataPointId2 = dataPoint.getId();
    }
    return new int[] {
        dataPointId1, dataPointId2
    };
  }

  /**
   * The editor stays bound to the file for the id that was current on its first call, so
   * setOverlayId must come before any edit.
   */
  protected PreferencesEditor getEditor() {
    if (editor == null) {
      SharedPreferences preferences = getSavedPreferences();
      editor = new PreferencesEditor(preferences);
    }
    return editor;
  }

  /**
   * Uses the default store, which all overlays share; transparency and the show-app-stats flag are
   * written here.
   */
  protected PreferencesEditor getGeneralPreferencesEditor() {
    if (generalPreferencesEditor == null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
      generalPreferencesEditor = new PreferencesEditor(preferences);
    }
    return generalPreferencesEditor;
  }

  public int getOverlayId() {
    return overlayId;
  }

  protected OverlayBaseView getOverlayPreview() {
    return overlayPreview;
  }

  protected SharedPreferences getSavedGeneralPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(getContext());
  }

  /**
   * The file name is the decimal overlay id; for example, overlay 3 uses the file "3".
   */
  protected SharedPreferences getSavedPreferences() {
    return getContext().getSharedPreferences(Integer.toString(getOverlayId()), Context.MODE_PRIVATE);
  }

  @Override
  protected void onFinishInflate() {
    // Re-applies an id that was set earlier, so the preview and the views are filled once the
    // children exist.
    if (getOverlayId() != getContext().getResources().getInteger(R.integer.overlay_id_none)) {
      setOverlayId(getOverlayId());
    }
    super.onFinishInflate();
  }

  /**
   * Views are filled only when a preview is available; before that, this only stores the id.
   */
  public void setOverlayId(int overlayId) {
    this.overlayId = overlayId;
    if (getOverlayPreview() != null) {
      getOverlayPreview().setOverlayId(overlayId);
      populateViews();
    }
  }

  protected void setOverlayPreview(OverlayBaseView overlayPreview) {
    this.overlayPreview = overlayPreview;
  }
}
