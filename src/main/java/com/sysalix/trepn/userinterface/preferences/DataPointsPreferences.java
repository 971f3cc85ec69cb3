/*
 * Activity that lists every sensor's data point as a checkbox, grouped under category headers.
 * onResume loads the saved data point preferences and builds the list from the general settings'
 * sensors. onPause clears the list and unregisters from the UI event bus. While registered, a
 * successful connection or a sensors-received event schedules DataPointsUpdateTask on the UI
 * thread. Sensors-received also unregisters, so later events no longer rebuild the list.
 * savedPreferences must be loaded before entries are created, because each checkbox reads it.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.MetricCategory;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.userinterface.preferences.overlays.DataPointComparator;

import java.util.ArrayList;
import java.util.Collections;

public class DataPointsPreferences extends PreferenceActivity implements UiEventListener {

    /**
     * Saved data point indices, each stored under its index as a string key; it is null until
     * onResume has run.
     */
    SharedPreferences savedPreferences;

    /**
     * Returns null for a null sensor. A loading sensor gets a non-selectable placeholder, which
     * has a title only when its index is 1. Any other sensor gets a checkbox.
     */
    private Preference createDataPointPreference(Sensor sensor) {

        Preference p = null;

        if (sensor != null) {
            if (sensor.isLoading()) { // return a non-selectable placeholder Preference
                Preference defaultPreference = new Preference(this);
                if (sensor.getDataPointIndex() == 1) {
                    String text = getResources().getString(R.string.preferences_data_points_epms_loading);
                    defaultPreference.setTitle(text);
                }
                defaultPreference.setSelectable(false);
                p = defaultPreference;
            } else { // return CheckBoxPreference
                // The index is both the saved key and the value the click listener below toggles.
                final int DP_INDEX = sensor.getDataPointIndex();

                CheckBoxPreference dataPointPreference = new CheckBoxPreference(this);
                dataPointPreference.setLayoutResource(R.layout.preferences_single_item_data_point);
                dataPointPreference.setTitle(sensor.getName());

                // check the box if this data point is saved
                dataPointPreference.setChecked(savedPreferences.contains(String.valueOf(DP_INDEX)));

                // Toggles by the stored key rather than the checkbox state, and warns once the
                // number of enabled data points reaches the trigger level.
                dataPointPreference.setOnPreferenceClickListener(new DataPointClickListener(this, DP_INDEX));
                p = dataPointPreference;
            }
        }
        return p;
    }


    /**
     * Sorts the caller's list in place, then rebuilds the screen from empty. Example: sorted
     * sensors CPU a, CPU b (hidden), NETWORK c give a CPU header, a, a NETWORK header, then c. b
     * is skipped, and the comparison for c is still made against a.
     */
    ArrayList<Preference> populateScreen(ArrayList<Sensor> s) {
        ArrayList<Preference> created = new ArrayList<Preference>();

        Collections.sort(s, new DataPointComparator());
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Clearing first means each rebuild starts from an empty screen instead of appending to
        // earlier entries.
        preferenceScreen.removeAll();

        // An empty sensor list leaves the screen with no entries and no headers.
        if (s.size() > 0) {
            Sensor fsensor = s.get(0);
            // The first sorted sensor's category header is added before the loop, so the loop only
            // adds headers on a change of category.
            Preference fcategory = createCategoryPreference(fsensor.getMetricType().getCategory());
            preferenceScreen.addPreference(fcategory);

            if (fsensor != null && !fsensor.isHidden()) {
                preferenceScreen.addPreference(createDataPointPreference(fsensor));
            }

            for (int i = 1; i < s.size(); i++) {
                Sensor next = s.get(i);

                // Headers come from comparing each sensor with the last one shown. A category that
                // recurs after another in sort order gets a second header.
                if (next != null && fsensor != null
                        && fsensor.getMetricType().getCategory() != next.getMetricType().getCategory()
                        && !s.get(i).isHidden()) {
                    Preference category = createCategoryPreference(s.get(i).getMetricType().getCategory());
                    preferenceScreen.addPreference(category);
                }

                if (next != null && !next.isHidden()) {
                    Preference dataPointPreference = createDataPointPreference(next);
                    preferenceScreen.addPreference(dataPointPreference);
                }

                // The previous sensor advances only to shown entries, so hidden sensors do not
                // count for the category comparison.
                if (next != null && !next.isHidden()) {
                    fsensor = next;
                }
            }
        }
        return created;
    }

    /**
     * Builds a header titled by the category's string resource; any category not listed in the
     * switch gets an empty title.
     */
    public Preference createCategoryPreference(MetricCategory category) {
        String title = "";

        PreferenceCategory c = new PreferenceCategory(this);

        switch (category) {
            case EPM:
                title = getResources().getString(R.string.data_type_category_power);
                break;
            case CPU:
                title = getResources().getString(R.string.data_type_category_cpu);
                break;
            case NETWORK:
                title = getResources().getString(R.string.data_type_category_network);
                break;
            case THERMAL:
                title = getResources().getString(R.string.data_type_category_thermal);
                break;
            case OTHER:
                title = getResources().getString(R.string.data_type_category_other);
                break;
            case NONE:
                title = getResources().getString(R.string.data_type_category_none);
                break;
        }
        c.setTitle(title);

        return c;
    }


    public void onEvent(UiEvent event) {
        // Null events, events without a state, and all other event types are ignored.
        if (event != null && event.getState() != null) {
            if (event.getState() == UiEventType.CONNECTION_SUCCESSFUL
                    || event.getState() == UiEventType.SENSORS_RECEIVED) {
                // Rebuild the data point list on the UI thread
                runOnUiThread(new DataPointsUpdateTask(this));
                if (event.getState() == UiEventType.SENSORS_RECEIVED) {
                    UiEventBus.getCallbacks().unregister(this);
                }
            }
        }
    }

    @Override
    public void onNotify(Object payload) {
        // The bus delivers an untyped payload, which is cast to UiEvent and handled by onEvent.
        onEvent((UiEvent) payload);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout loaded from XML is later cleared by populateScreen's removeAll.
        addPreferencesFromResource(R.xml.preferences_data_points);
        UiEventBus.getCallbacks().register(this);
    }

    @Override
    public void onPause() {
        PreferenceScreen ps = getPreferenceScreen();
        // Entries are dropped on pause and rebuilt in onResume, so checkbox states reflect the
        // saved preferences each time the screen returns.
        ps.removeAll();
        UiEventBus.getCallbacks().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // reload the saved data points and rebuild the screen
        savedPreferences = getSharedPreferences(
                getResources().getString(R.string.preferences_saved_data_points),
                MODE_PRIVATE);
        // The saved preferences are loaded just above, before the list is built, because each
        // checkbox's state reads them.
        populateScreen(AppPreferences.getInstance().getGeneralSettings().getSensors());
        UiEventBus.getCallbacks().register(this);
        super.onResume();
    }

}
