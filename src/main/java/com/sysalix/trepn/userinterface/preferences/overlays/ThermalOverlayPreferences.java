/*
 * Builds the thermal overlay settings panel, offering only sensors whose metric is CELSIUS as the
 * overlay's data point. populateViews picks the sensor source by profiling state, filters it,
 * fills the spinner and restores the saved choice before handing over to the parent's
 * populateViews. The preview is looked up by view id once and then cached.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.collection.SensorCollectionManager;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.userinterface.overlays.ThermalOverlay;
import com.sysalix.trepn.utilities.userinterface.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

public class ThermalOverlayPreferences extends AbstractOverlayPreferences {
    public ThermalOverlayPreferences(Context context) {
        super(context);
    }

    public ThermalOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void populateViews() {
        ProfileSession session = ProfilingManager.getInstance().getProfileData();
        // Outside profiling, or with no session, the configured sensors are used. While profiling,
        // a copy of the collection manager's sensors is taken, so the monitor's sensors can be
        // appended without changing the source list.
        ArrayList sensors = session == null || session.getState() != SessionState.PROFILING?AppPreferences.getInstance().getGeneralSettings().getSensors():new ArrayList(SensorCollectionManager.getInstance().getSensors());
        if (session != null && session.getState() == SessionState.PROFILING) {
            sensors.addAll(SensorMonitor.getInstance().getSensors());
        }

        ArrayList celsiusSensors = new ArrayList();
        Iterator iterator = sensors.iterator();

        while (iterator.hasNext()) {
            Sensor sensor = (Sensor)iterator.next();
            if (sensor.getMetricType() == MetricType.CELSIUS) {
                celsiusSensors.add(sensor);
            }
        }

        this.dataPoints = this.buildDataPointItems(celsiusSensors);
        Spinner dataPointSpinner = (Spinner)this.findViewById(R.id.preferences_overlay_first_data_point);
        // -1 marks that no choice was saved, so a first open selects position 0.
        int savedDataPointId = this.getSavedPreferences().getInt(this.getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
        DataPointAdapter adapter = new DataPointAdapter(this, this.getContext(), android.R.layout.simple_spinner_item, this.dataPoints);

        dataPointSpinner.setAdapter(adapter);
        if (savedDataPointId != -1) {
            // If the saved id is not among the listed sensors, the spinner keeps its default
            // selection.
            for (int i = 0; i < this.dataPoints.size(); i++) {
                ListItem item = this.dataPoints.get(i);
                // Entries that are not DataPointItem are skipped before an id is read.
                if (item instanceof DataPointItem && savedDataPointId == ((DataPointItem)item).getDataPoint().getId()) {
                    dataPointSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            dataPointSpinner.setSelection(0);
        }

        // The listener is set after the initial selection and stores the choice under the
        // first-data-point key.
        dataPointSpinner.setOnItemSelectedListener(new DataPointSelectedListener(this, this.getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point)));
        // The parent's populateViews runs last, once the data point list and spinner are set.
        super.populateViews();
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            this.setOverlayPreview((ThermalOverlay)findViewById(R.id.preferences_overlay_thermal_map));
        }
        return super.getOverlayPreview();
    }
}
