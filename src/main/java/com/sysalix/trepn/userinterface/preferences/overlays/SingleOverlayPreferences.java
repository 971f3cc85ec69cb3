/*
 * Lets the user pick an overlay's type and shows the matching type-specific settings panel.
 * setOverlayId must run after this view is inflated: it finds the panel container and type
 * spinner, fills the spinner with the types allowed by the profiling state and device
 * capabilities, and restores the type saved for that id. setOverlayType swaps the panel in the
 * container. saveOverlayPreferences and refreshOverlayPreferences forward to whichever panel is
 * current and do nothing before one exists.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.sensors.SensorManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SingleOverlayPreferences extends RelativeLayout {
    /**
     * The current type-specific panel; it stays null until setOverlayType matches a type.
     */
    AbstractOverlayPreferences overlayPreferences;
    /**
     * Found in setOverlayId; until then setOverlayType does nothing.
     */
    LinearLayout container;
    /**
     * Kept from the constructor for inflation and resource lookups in setOverlayType.
     */
    Context context;
    private int overlayId;

    public SingleOverlayPreferences(Context context) {
        super(context);
        this.context = context;
    }

    public SingleOverlayPreferences(Context context, int defaultStyle) {
        super(context);
        this.context = context;
    }

    public SingleOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SingleOverlayPreferences(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Delegates to the current panel; with no panel selected it does nothing.
     */
    public void saveOverlayPreferences() {
        if (this.overlayPreferences != null) {
            this.overlayPreferences.saveSelectedDataPoints();
        }
    }

    /**
     * Matches overlayType against the type strings from resources, inflates that type's layout and
     * casts it to the expected panel class. The panel is inflated without a parent, so its layout
     * params come from the container once it is added.
     */
    public void setOverlayType(String overlayType) {
        if (this.context != null && this.container != null) {
            LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Cleared first so only one panel is shown. If no type string matches, the field keeps
            // the previous panel, which is added back below.
            this.container.removeAllViews();

            if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_graph))) {
                this.overlayPreferences = (GraphOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_graph, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_voltmeter))) {
                this.overlayPreferences = (VoltmeterOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_voltmeter, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_bar_chart))) {
                this.overlayPreferences = (BarChartOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_bar_chart, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_cpu_control_graph))) {
                this.overlayPreferences = (CpuControlGraphOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_cpu_control_graph, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_power_savings_bar_chart))) {
                this.overlayPreferences = (PowerSavingsBarChartOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_power_savings_bar_chart, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_power_savings_graph))) {
                this.overlayPreferences = (PowerSavingsGraphOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_power_savings_graph, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_cpu_usage))) {
                this.overlayPreferences = (CpuUsageOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_cpu_usage, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_mobile_data_usage))) {
                this.overlayPreferences = (MobileDataUsageOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_mobile_data_usage, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_thermal))) {
                this.overlayPreferences = (ThermalOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_thermal, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_heterogeneous))) {
                this.overlayPreferences = (HeterogeneousOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_heterogeneous, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_network_traffic))) {
                this.overlayPreferences = (NetworkTrafficGraphOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_network_traffic_graph, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_multicore_bar_chart))) {
                this.overlayPreferences = (MulticoreBarChartOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_multicore_bar_chart, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_counter))) {
                this.overlayPreferences = (CounterOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_counter, null);
            } else if (overlayType.equals(this.context.getResources().getString(R.string.preferences_overlay_type_none))) {
                this.overlayPreferences = (NoOverlayPreferences)layoutInflater.inflate(R.layout.preferences_single_overlay_none, null);
            }

            if (this.overlayPreferences != null) {
                // The new panel gets this view's overlay id before it is attached.
                this.overlayPreferences.setOverlayId(this.getOverlayId());
                // Records the chosen type in the panel's editor under the same key that
                // setOverlayId reads back.
                this.overlayPreferences.getEditor().putString(this.getResources().getString(R.string.preferences_saved_overlay_type), overlayType);
                this.container.addView(this.overlayPreferences);
            }
        }
    }

    /**
     * Asks the current panel to reapply its preferences; nothing happens before a panel exists.
     */
    public void refreshOverlayPreferences() {
        if (overlayPreferences != null) {
            overlayPreferences.applyPreferences();
        }
    }

    public int getOverlayId() {
        return overlayId;
    }

    /**
     * Uses one preferences file per overlay, named by the id in decimal; for example, id 3 reads
     * file "3".
     */
    protected SharedPreferences getSavedPreferences() {
        return this.getContext().getSharedPreferences(Integer.valueOf(this.getOverlayId()).toString(), Context.MODE_PRIVATE);
    }

    /**
     * Also rebuilds the type list and reloads the saved type, so calling it again resets both the
     * spinner and the panel.
     */
    public void setOverlayId(int overlayId) {
        this.overlayId = overlayId;
        this.container = (LinearLayout)this.findViewById(R.id.preferences_overlay_container);
        ArrayList overlayTypes = null;
        // getProfileData must not return null here, since its state is read directly.
        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        // While profiling, the list starts from the none types. It adds the data point types only
        // when the sensor manager reports data points, and the application usage types only when
        // the session shows app stats.
        if (profile.getState() == SessionState.PROFILING) {
            overlayTypes = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.preferences_overlay_type_array_none)));
            if (SensorManager.getInstance().hasDataPoints(this.getContext())) {
                overlayTypes.addAll(Arrays.asList(this.getResources().getStringArray(R.array.preferences_overlay_type_array_data_point)));
            }
            if (profile.isShowAppStats()) {
                overlayTypes.addAll(Arrays.asList(this.getResources().getStringArray(R.array.preferences_overlay_type_array_application_usage)));
            }
        } else {
            // Otherwise the base list is extended with each type the general settings report as
            // supported. For example, without GPU support the CPU control graph type is left out.
            overlayTypes = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.preferences_overlay_type_array)));
            if (AppPreferences.getInstance().getGeneralSettings().isDisplaySupported()) {
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_power_savings_bar_chart));
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_power_savings_graph));
            }
            if (AppPreferences.getInstance().getGeneralSettings().isGpuSupported()) {
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_cpu_control_graph));
            }
            if (AppPreferences.getInstance().getGeneralSettings().isFourthLevelWithThermal()) {
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_thermal));
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_heterogeneous));
            }
            if (AppPreferences.getInstance().getGeneralSettings().isNetworkTrafficSupported()) {
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_network_traffic));
            }
            if (AppPreferences.getInstance().getGeneralSettings().isDiskSupported()) {
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_multicore_bar_chart));
            }
            if (AppPreferences.getInstance().getGeneralSettings().isCounterSupported()) {
                overlayTypes.add(this.getResources().getString(R.string.preferences_overlay_type_counter));
            }
        }

        Spinner overlayTypeSpinner = (Spinner)this.findViewById(R.id.preferences_overlay_type_spinner);
        // The listener is attached before the saved selection is restored below.
        overlayTypeSpinner.setAdapter(new ArrayAdapter(this.getContext(), R.layout.overlay_type_dropdown_item, overlayTypes));
        overlayTypeSpinner.setOnItemSelectedListener(new OverlayTypeSelectedListener(this));

        // Falls back to the none type string when nothing is saved for this id.
        String savedOverlayType = this.getSavedPreferences().getString(this.getResources().getString(R.string.preferences_saved_overlay_type), this.getResources().getString(R.string.preferences_overlay_type_none));
        if (overlayTypes != null) {
            // A saved type missing from the current list, such as thermal on a device without
            // thermal support, inflates no panel here and leaves the spinner selection unchanged.
            for (int i = 0; i < overlayTypes.size(); i++) {
                if (savedOverlayType.equals(overlayTypes.get(i))) {
                    // The panel is inflated before the spinner moves to the matching position.
                    this.setOverlayType(savedOverlayType);
                    overlayTypeSpinner.setSelection(i);
                }
            }
        }
    }
}
