/*
 * Settings panel for a CPU graph overlay. It gathers sensors either from the running profiling
 * session or from the saved general settings. It keeps only the per-core CPU samplers of three
 * metric types and offers them in one spinner, whose saved choice is restored by id. One color
 * button is also set up. Listeners store changes under the same preference keys read here, and the
 * base setup runs last.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.collection.SensorCollectionManager;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.GraphOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.utilities.userinterface.ListItem;

import java.util.ArrayList;

public class CpuControlGraphOverlayPreferences extends AbstractOverlayPreferences {
    public CpuControlGraphOverlayPreferences(Context context) {
        super(context);
    }

    public CpuControlGraphOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void populateViews() {
        ProfileSession session = ProfilingManager.getInstance().getProfileData();
        ArrayList<Sensor> sensors;
        // While a session is profiling, the candidates are the live sensors of both the collection
        // manager and the monitor, copied into a new list. Otherwise the list from the general
        // settings is used directly and only read.
        if (session != null && session.getState() == SessionState.PROFILING) {
            sensors = new ArrayList<>(SensorCollectionManager.getInstance().getSensors());
            sensors.addAll(SensorMonitor.getInstance().getSensors());
        } else {
            sensors = AppPreferences.getInstance().getGeneralSettings().getSensors();
        }

        ArrayList<Sensor> cpusSelected = new ArrayList<>();

        for (Sensor sensor: sensors) {
            // A sensor is kept only if it is a CpuSampler of type CPU_FREQUENCY, CPU_LOAD or
            // CELSIUS and its CPU index is neither -1 nor -2. Example: a load sampler with index 1
            // is kept, the same sampler with index -1 is dropped, and any sensor that is not a
            // CpuSampler is dropped too.
            if (sensor instanceof CpuSampler &&
                    (sensor.getMetricType() == MetricType.CPU_FREQUENCY ||
                    sensor.getMetricType() == MetricType.CPU_LOAD ||
                    sensor.getMetricType() == MetricType.CELSIUS)) {
                CpuSampler cpuSampler = (CpuSampler) sensor;
                if (cpuSampler.getCpuIndex() != -1 &&
                        cpuSampler.getCpuIndex() != -2) {
                    cpusSelected.add(cpuSampler);
                }
            }
        }

        // dataPoints is rebuilt from the filtered samplers alone, so the spinner offers no other
        // sensors.
        dataPoints = buildDataPointItems(cpusSelected);

        final Spinner firstNumberSelector = (Spinner) findViewById(R.id.preferences_overlay_first_data_point);
        // -1 is the default when nothing is saved, and it leads to position 0 below.
        int pointID = getSavedPreferences().getInt(getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point), -1);
        DataPointAdapter dataAdapter = new DataPointAdapter(this, getContext(), android.R.layout.simple_spinner_item, dataPoints);
        firstNumberSelector.setAdapter(dataAdapter);

        // The saved id is matched against each DataPointItem. If it is not found, for example
        // because that core is no longer among the filtered samplers, no selection is made and the
        // spinner stays where setAdapter left it.
        if (pointID != -1) {
            for (int i = 0; i < dataPoints.size(); i++) {
                ListItem item = dataPoints.get(i);
                if (item instanceof DataPointItem && pointID == ((DataPointItem) item).getDataPoint().getId()) {
                    firstNumberSelector.setSelection(i);
                    break;
                }
            }
        } else {
            firstNumberSelector.setSelection(0);
        }

        firstNumberSelector.setOnItemSelectedListener(new DataPointSelectedListener(this,
                getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point)));

        // This panel has only one color button. The layout must contain it, and it shows the saved
        // color or the resource default.
        Button colorSelector = (Button) findViewById(R.id.preferences_overlay_first_data_point_color);
        colorSelector.setBackgroundColor(getSavedPreferences().getInt(
                getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                getContext().getResources().getColor(R.color.preferences_overlay_default_first_data_point_color)));
        colorSelector.setOnClickListener(new CpuFirstPointColorClickListener(this, colorSelector));

        super.populateViews();
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        // The graph view is looked up by id once and stored through the base class, and later
        // calls reuse it.
        if (super.getOverlayPreview() == null) {
            GraphOverlay view = (GraphOverlay) findViewById(R.id.preferences_overlay_graph);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }
}
