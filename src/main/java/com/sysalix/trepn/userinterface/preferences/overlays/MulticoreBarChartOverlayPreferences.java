/*
 * Settings panel for the multicore bar chart overlay. The show-value checkbox decides which data
 * points are selected: the eight per-CPU load sensors when checked, or the eight per-CPU frequency
 * sensors when not. While profiling, the checkbox is disabled and its title grayed if any of those
 * sixteen sensors is not running. Here the base setup runs first, and the checkbox is restored and
 * wired after it.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.collection.SensorCollectionManager;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.overlays.MulticoreBarChartOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

import java.util.ArrayList;

public class MulticoreBarChartOverlayPreferences extends AbstractOverlayPreferences {
    public MulticoreBarChartOverlayPreferences(Context context) {
        super(context);
    }

    public MulticoreBarChartOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Checks if all the CPU related sensors are available to be displayed
    private boolean hasAllCpuSensors() {
        boolean retValue = false;
        // Loop through our complete sensors list
        ArrayList<Sensor> sensors = new ArrayList<>(SensorCollectionManager.getInstance().getSensors());
        // The candidates are the live sensors of the collection manager and the monitor together.
        // Each required id is resolved to a Sensor through SensorManager and looked for with
        // List.contains, which compares by equals.
        sensors.addAll(SensorMonitor.getInstance().getSensors());
        // These are sixteen ids, one load and one frequency sensor for each CPU from 0 to 7, and
        // every one of them must be live.
        int[] mandatoryCpuSensors = new int[] {
                getResources().getInteger(R.integer.sensor_cpu_0_load),
                getResources().getInteger(R.integer.sensor_cpu_1_load),
                getResources().getInteger(R.integer.sensor_cpu_2_load),
                getResources().getInteger(R.integer.sensor_cpu_3_load),
                getResources().getInteger(R.integer.sensor_cpu_4_load),
                getResources().getInteger(R.integer.sensor_cpu_5_load),
                getResources().getInteger(R.integer.sensor_cpu_6_load),
                getResources().getInteger(R.integer.sensor_cpu_7_load),
                getResources().getInteger(R.integer.sensor_cpu_0_frequency),
                getResources().getInteger(R.integer.sensor_cpu_1_frequency),
                getResources().getInteger(R.integer.sensor_cpu_2_frequency),
                getResources().getInteger(R.integer.sensor_cpu_3_frequency),
                getResources().getInteger(R.integer.sensor_cpu_4_frequency),
                getResources().getInteger(R.integer.sensor_cpu_5_frequency),
                getResources().getInteger(R.integer.sensor_cpu_6_frequency),
                getResources().getInteger(R.integer.sensor_cpu_7_frequency)
        };
        // The method returns false at the first missing id. Example: if the cpu 5 frequency sensor
        // is not among the live sensors, the loop stops there and the checkbox below gets
        // disabled.
        for (int mandatoryCpuSensorID : mandatoryCpuSensors) {
            Sensor cpuSensor = SensorManager.getInstance().getSensor(mandatoryCpuSensorID);
            if (!sensors.contains(cpuSensor)) {
            // If we ever get here, a required CPU sensor isn't available and the method returns
            // With the default false value.
                return retValue;
            }
        }
        // If we made it through the loop, this method should always return with 'true'
        retValue = true;
        return retValue;
    }

    @Override
    public void populateViews() {
        // Unlike the other panels here, the base setup runs before the checkbox is restored.
        super.populateViews();
        // When nothing is saved, the checked state falls back to a boolean resource default.
        final boolean showMaxValue = getSavedPreferences()
                .getBoolean(getContext().getResources().getString(R.string.preferences_saved_overlay_show_value),
                getContext().getResources().getBoolean(R.bool.preferences_overlay_default_show_value));
        CheckBox showMaxValueCheckbox = (CheckBox) findViewById(R.id.preferences_overlay_show_value);
        showMaxValueCheckbox.setChecked(showMaxValue);

        // The listener is attached before the enabled state is decided. The check below calls
        // getProfileData() with no null test, so a profile session object must exist when this
        // runs.
        showMaxValueCheckbox.setOnCheckedChangeListener(new BarChartShowValueListener(this));
        // While profiling, if all CPU sensors aren't available, disable the UI feature which displays max value
        if ((ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING)
            && !hasAllCpuSensors()) {
            // Disabling keeps whatever checked state was restored. Outside profiling the checkbox
            // stays enabled even when sensors are missing.
            showMaxValueCheckbox.setEnabled(false);
            ((TextView) findViewById(R.id.preferences_overlay_show_value_title_text_view))
                    .setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    protected int[] getDataPointsToSelect() {
        // The checkbox is read each time this is called, so the ids follow its current state:
        // checked returns the eight load ids, unchecked the eight frequency ids.
        return ((CheckBox) findViewById(R.id.preferences_overlay_show_value)).isChecked() ? new int[] {
                getResources().getInteger(R.integer.sensor_cpu_0_load),
                getResources().getInteger(R.integer.sensor_cpu_1_load),
                getResources().getInteger(R.integer.sensor_cpu_2_load),
                getResources().getInteger(R.integer.sensor_cpu_3_load),
                getResources().getInteger(R.integer.sensor_cpu_4_load),
                getResources().getInteger(R.integer.sensor_cpu_5_load),
                getResources().getInteger(R.integer.sensor_cpu_6_load),
                getResources().getInteger(R.integer.sensor_cpu_7_load),
        } : new int[] {
                getResources().getInteger(R.integer.sensor_cpu_0_frequency),
                getResources().getInteger(R.integer.sensor_cpu_1_frequency),
                getResources().getInteger(R.integer.sensor_cpu_2_frequency),
                getResources().getInteger(R.integer.sensor_cpu_3_frequency),
                getResources().getInteger(R.integer.sensor_cpu_4_frequency),
                getResources().getInteger(R.integer.sensor_cpu_5_frequency),
                getResources().getInteger(R.integer.sensor_cpu_6_frequency),
                getResources().getInteger(R.integer.sensor_cpu_7_frequency),
        };
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        // The multicore chart view is found by id once and stored through the base class, and
        // later calls reuse it.
        if (super.getOverlayPreview() == null) {
            MulticoreBarChartOverlay view = (MulticoreBarChartOverlay) findViewById(R.id.preferences_multicore_bar_chart_overlay);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }
}
