/*
 * Builds the general settings screen from an XML preference resource and keeps its widgets in step
 * with stored values. onCreate inflates the resource and asks the AppPreferences and CpuPlatform
 * singletons which features exist. It gives each supported entry a change or click listener, drops
 * the rest from the screen, and then calls refreshPreferenceValues. That method reads each key
 * from the default SharedPreferences, falling back to resources or AppPreferences, and pushes the
 * value and a formatted summary into the matching widget. onResume calls the same method again, so
 * loading values is kept apart from wiring listeners.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.CpuPlatform;
import com.sysalix.trepn.utilities.userinterface.TrepnIntegerEditTextPreference;
import com.sysalix.trepn.utilities.userinterface.TrepnIntegerListPreference;

/**
 * Settings tab for general options. onCreate attaches listeners and removes entries the platform
 * does not support; refreshPreferenceValues copies the stored values into whatever widgets remain.
 */
public class GeneralPreferences extends PreferenceActivity {
    /**
     * Loads each widget from the default SharedPreferences, falling back to resource defaults when
     * a key has never been written. Entries that onCreate can remove are null-checked here,
     * because findPreference no longer finds them once they are removed.
     */
    protected void refreshPreferenceValues() {
        // Every read below goes through this one SharedPreferences instance. A key that was never
        // written yields the fallback passed with it, so the widgets then show resource defaults.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // The null check is needed because onCreate removes the show-deltas entry when deltas are
        // unsupported or no EPM sensor exists. In that case the stored value is not read at all.
        CheckBoxPreference deltasPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_deltas));
        if (deltasPref != null) {
            // Unlike the other check boxes, this fallback comes from AppPreferences rather than
            // from a bool resource.
            deltasPref.setChecked(prefs.getBoolean(getResources().getString(
                    R.string.preferences_saved_general_show_deltas),
                    AppPreferences.getInstance().shouldShowDeltas(this)));
        }

        // onCreate removes this entry under the same support-plus-sensor rule, checked through
        // supportsRawCurrent, so it needs the same null check.
        CheckBoxPreference rawCurrentPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_raw_current));
        if (rawCurrentPref != null) {
            rawCurrentPref.setChecked(prefs.getBoolean(getResources().getString(
                    R.string.preferences_saved_general_show_raw_current),
                    getResources().getBoolean(
                            R.bool.preferences_general_default_show_raw_current)));
        }

        // onCreate removes this entry when CpuPlatform reports no frequency stats, which is why
        // the lookup can come back null.
        CheckBoxPreference avgFreqPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_average_frequency));
        if (avgFreqPref != null) {
            avgFreqPref.setChecked(prefs.getBoolean(getResources().getString(
                    R.string.preferences_saved_general_average_frequency),
                    getResources().getBoolean(
                            R.bool.preferences_general_default_average_frequency)));
        }

        // Storage has no null check. onCreate always keeps this entry and wires it without a
        // check, so findPreference must find it in the inflated XML.
        ListPreference storagePref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_storage));
        // When the key is absent, getString returns the storage default resource, and that same
        // string becomes both the value and the summary.
        String currentValue = prefs.getString(getResources().getString(
                R.string.preferences_saved_general_storage),
                getResources().getString(R.string.preferences_storage_default));

        // The summary shows the stored value as it is, not the list's entry label.
        storagePref.setValue(currentValue);
        storagePref.setSummary(currentValue);

        // There is no null check here or for the wakelock and temperature entries below, which
        // matches onCreate never removing them.
        CheckBoxPreference showAppStatsPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_app_stats));
        showAppStatsPref
                .setChecked(prefs
                        .getBoolean(
                                getResources()
                                        .getString(
                                                R.string.preferences_saved_general_show_app_stats),
                                getResources()
                                        .getBoolean(
                                                R.bool.preferences_general_default_show_app_stats)));

        // A never-written key leaves the wakelock box at its bool resource default.
        CheckBoxPreference profileWakelockPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_acquire_profiling_wakelock));
        profileWakelockPref
                .setChecked(prefs
                        .getBoolean(
                                getResources()
                                        .getString(
                                                R.string.preferences_saved_general_acquire_profiling_wakelock),
                                getResources()
                                        .getBoolean(
                                                R.bool.preferences_general_default_acquire_profiling_wakelock)));

        // The stored unit string falls back to the default units resource when the key has never
        // been written.
        ListPreference temperaturePref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_temperature_units));
        String temperatureValue = prefs
                .getString(
                        getResources().getString(
                                R.string.preferences_saved_general_temperature_units),
                        getResources()
                                .getString(
                                        R.string.preferences_temperature_units_default));

        // setValue accepts any string. If it matches none of the entry values, the list just shows
        // no selected entry.
        temperaturePref.setValue(temperatureValue);
        // The summary changes only for the two known units. Any other stored value leaves the
        // summary it already had.
        if (temperatureValue.equals(getResources().getString(
                R.string.preferences_temperature_units_celsius))
                || temperatureValue.equals(getResources().getString(
                        R.string.preferences_temperature_units_fahrenheit))) {
            temperaturePref.setSummary(temperatureValue);
        }

        // Show overlay controls preference
        CheckBoxPreference showOverlayControlsPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_overlay_controls));
        // The stored flag is read even when the entry is missing. Only the setChecked call depends
        // on the widget being present.
        boolean showOverlayControls = prefs.getBoolean(getResources()
                .getString(R.string.preferences_saved_general_show_overlay_controls),
                getResources().getBoolean(R.bool.preferences_general_default_show_overlay_controls));
        if (showOverlayControlsPref != null) {
            showOverlayControlsPref.setChecked(showOverlayControls);
        }

        // onCreate removes this entry unless deltas are supported and an EPM sensor exists, so
        // this block runs only under that same condition.
        ListPreference baseliningIntervalPref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_baselining_interval));
        if (baseliningIntervalPref != null) {
            // getInt needs the key to hold an int. A value of another type makes SharedPreferences
            // throw ClassCastException, and this method does not catch it.
            int interval = prefs
                    .getInt(getResources().getString(
                            R.string.preferences_saved_general_baselining_interval),
                            getResources().getInteger(
                                    R.integer.preferences_general_default_baselining_interval));

            // Intervals are stored as ints, but a ListPreference holds strings, so 5 is set as
            // "5". That text has to match one of the list's entry values for the list to mark it
            // as selected.
            baseliningIntervalPref.setValue(((Integer) interval).toString());
            // An interval of exactly 1 gets its own template so the summary can be singular. Every
            // other value is formatted into the general template.
            String summaryString = interval == 1 ? getString(R.string.preferences_general_baselining_interval_summary_one_second_template)
                    : getString(R.string.preferences_general_baselining_interval_summary_template);
            // For interval 10 the general template is chosen and String.format inserts 10. For
            // interval 1 the one-second template is chosen and still receives the 1 through
            // String.format.
            baseliningIntervalPref.setSummary(String.format(summaryString,
                    interval));
        }

        // This entry is present only when the general settings report averaging-interval support.
        ListPreference averagingIntervalPref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_averaging_interval));
        if (averagingIntervalPref != null) {
            int interval = prefs
                    .getInt(getResources().getString(
                            R.string.preferences_saved_general_averaging_interval),
                            getResources().getInteger(
                                    R.integer.preferences_general_default_averaging_interval));
            averagingIntervalPref.setValue(((Integer) interval).toString());
            // The one-data-point text is used as it is; the number is only formatted in for values
            // other than 1.
            if (interval == 1) {
                averagingIntervalPref.setSummary(getString(
                        R.string.preferences_general_averaging_interval_summary_one_data_point_template));
            } else {
                averagingIntervalPref.setSummary(String.format(
                        getString(R.string.preferences_general_averaging_interval_summary_template),
                        interval));
            }
        }

        // This entry is present only when overlay stats intervals are supported. Unlike the two
        // lists above, an interval of 1 gets no singular text and goes through the general
        // template like every other value.
        ListPreference overlayStatsIntervalPref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_overlay_stats_interval));
        if (overlayStatsIntervalPref != null) {
            int interval = prefs
                    .getInt(getResources().getString(
                            R.string.preferences_saved_general_overlay_stats_interval),
                            getResources().getInteger(
                                    R.integer.preferences_general_default_overlay_stats_interval));
            overlayStatsIntervalPref.setValue(((Integer) interval).toString());
            overlayStatsIntervalPref.setSummary(String.format(
                            getString(
                                    R.string.preferences_general_overlay_stats_interval_summary_template),
                    interval));
        }

        // onCreate never removes this entry and gives it a listener without a null check.
        TrepnIntegerEditTextPreference profilingIntervalPref = (TrepnIntegerEditTextPreference) findPreference(getString(R.string.preferences_saved_general_profiling_interval));
        if (profilingIntervalPref != null) {
            int interval = prefs
                    .getInt(getResources().getString(
                            R.string.preferences_saved_general_profiling_interval),
                            getResources()
                                    .getInteger(
                                            R.integer.preferences_general_default_profiling_interval));
            // This is an edit-text preference, so its value goes in through setText rather than
            // setValue.
            profilingIntervalPref.setText(((Integer) interval).toString());
            // The summary gets the same int that setText stored as text. For example, 100 is
            // stored as the text "100" and is also formatted into the summary template.
            profilingIntervalPref.setSummary(String.format(
                    getString(R.string.preferences_general_profiling_interval_summary_template),
                    interval));
        }

        // The demo list is looked up by its own key, but its value is read from the profiling
        // interval key with the same default. It therefore always shows the same number as the
        // edit-text entry above. onCreate neither wires nor removes this entry.
        ListPreference profilingIntervalDemoPref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_profiling_interval_demo));
        if (profilingIntervalDemoPref != null) {
            int interval = prefs
                    .getInt(getResources().getString(
                            R.string.preferences_saved_general_profiling_interval),
                            getResources()
                                    .getInteger(
                                            R.integer.preferences_general_default_profiling_interval));
            profilingIntervalDemoPref.setValue(((Integer) interval).toString());
            profilingIntervalDemoPref.setSummary(String.format(
                            getString(
                                    R.string.preferences_general_profiling_interval_summary_template),
                    interval));
        }
    }

    /**
     * Order matters. The XML is inflated first, then each entry gets a listener or is removed, and
     * refreshPreferenceValues runs last so it only fills entries that stayed on the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first so that the activity is set up before any preferences are
        // added to it.
        super.onCreate(savedInstanceState);

        // Every findPreference below depends on this inflation. Before it the screen has no
        // entries, each lookup would return null, and the listener calls that follow would throw.
        addPreferencesFromResource(R.xml.preferences_general);

        // The reference is looked up before the support check because both branches need it: one
        // adds a listener, the other removes the entry.
        CheckBoxPreference averageFrequencyPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_average_frequency));
        // Average frequency is offered only when the CPU platform reports frequency stats.
        if (CpuPlatform.getInstance().hasCpuFreqStats()) {
            averageFrequencyPref
                    .setOnPreferenceChangeListener(new AverageFrequencyChangeListener(
                            this));
        } else {
            // Once the entry is removed, findPreference returns null for this key, and
            // refreshPreferenceValues handles that with its null check.
            getPreferenceScreen().removePreference(averageFrequencyPref);
        }

        CheckBoxPreference showAppStatsPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_app_stats));
        // The show-app-stats, wakelock, temperature, profiling interval and storage entries are
        // wired unconditionally, so each must exist in the XML.
        showAppStatsPref
                .setOnPreferenceChangeListener(new ShowAppStatsChangeListener(
                        this));

        CheckBoxPreference profileWakelockPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_acquire_profiling_wakelock));
        profileWakelockPref
                .setOnPreferenceChangeListener(new AcquireWakelockChangeListener(
                        this));

        ListPreference temperaturePref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_temperature_units));
        // Like the listeners for the interval and storage entries, this one receives the
        // preference itself as well as the activity.
        temperaturePref
                .setOnPreferenceChangeListener(new TemperatureUnitsChangeListener(
                        this, temperaturePref));

        TrepnIntegerListPreference averagingIntervalPref = (TrepnIntegerListPreference) findPreference(
                getString(R.string.preferences_saved_general_averaging_interval));
        // When averaging is unsupported the entry is removed, and refreshPreferenceValues skips it
        // through its null check.
        if (AppPreferences.getInstance().getGeneralSettings().supportsAveragingInterval()) {
            averagingIntervalPref
                    .setOnPreferenceChangeListener(new AveragingIntervalChangeListener(
                            this,
                            averagingIntervalPref
                    ));
        } else {
            getPreferenceScreen().removePreference(averagingIntervalPref);
        }

        TrepnIntegerEditTextPreference profilingIntervalPref = (TrepnIntegerEditTextPreference) findPreference(
                getString(R.string.preferences_saved_general_profiling_interval));
        profilingIntervalPref
                .setOnPreferenceChangeListener(new ProfilingIntervalChangeListener(
                        this, profilingIntervalPref));

        CheckBoxPreference showRawCurrentPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_raw_current));
        // Raw current needs both the settings flag and an EPM sensor.
        if (AppPreferences.getInstance().getGeneralSettings().supportsRawCurrent() && AppPreferences.getInstance().hasEpmSensor()) {
            // For sensor levels up to 2, the summary switches to the battery-power text.
            if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() <= 2) {
                // setSummary with a resource id replaces the inflated summary. For sensor levels
                // above 2 the existing summary stays.
                showRawCurrentPref.setSummary(R.string.preferences_show_raw_current_summary_battery_power);
            }
            showRawCurrentPref
                    .setOnPreferenceChangeListener(new ShowRawCurrentChangeListener(
                            this));
        } else {
            // When either condition fails the entry is removed, and the raw-current block in
            // refreshPreferenceValues is skipped.
            getPreferenceScreen().removePreference(showRawCurrentPref);
        }

        CheckBoxPreference showDeltasPref = (CheckBoxPreference) findPreference(getString(R.string.preferences_saved_general_show_deltas));
        // Deltas use the same support-plus-sensor rule and the same summary switch as raw current.
        if (AppPreferences.getInstance().getGeneralSettings().supportsDeltas() && AppPreferences.getInstance().hasEpmSensor()) {
            if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() <= 2) {
                // For example, at sensor level 1 or 2 the battery-power summary is set, while at
                // level 3 the summary stays as inflated.
                showDeltasPref.setSummary(R.string.preferences_show_deltas_summary_battery_power);
            }
            showDeltasPref
                    .setOnPreferenceChangeListener(new ShowDeltasChangeListener(
                            this));
        } else {
            // This removal is what makes the null check for show-deltas in refreshPreferenceValues
            // necessary.
            getPreferenceScreen().removePreference(showDeltasPref);
        }

        // Storage gets its listener with no capability check, so it stays on the screen in every
        // configuration.
        ListPreference storagePref = (ListPreference) findPreference(getString(R.string.preferences_saved_general_storage));
        storagePref.setOnPreferenceChangeListener(new StorageChangeListener(
                this, storagePref));

        TrepnIntegerListPreference baseliningIntervalPref = (TrepnIntegerListPreference) findPreference(
                getString(R.string.preferences_saved_general_baselining_interval));
        // Baselining uses the same condition as deltas, so it appears exactly when show-deltas
        // does.
        if (AppPreferences.getInstance().getGeneralSettings().supportsDeltas() && AppPreferences.getInstance().hasEpmSensor()) {
            // Only for sensor level exactly 2 is the dependency from the XML cleared. The
            // list then stays enabled no matter what its parent preference is set to.
            if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() == 2) {
                baseliningIntervalPref.setDependency(null);
            }
            baseliningIntervalPref
                    .setOnPreferenceChangeListener(new BaseliningIntervalListener(
                            this,
                            baseliningIntervalPref
                    ));
        } else {
            getPreferenceScreen().removePreference(baseliningIntervalPref);
        }

        TrepnIntegerListPreference overlayStatsIntervalPref = (TrepnIntegerListPreference) findPreference(
                getString(R.string.preferences_saved_general_overlay_stats_interval));
        // The overlay stats interval depends only on the settings flag. Unlike deltas and raw
        // current, it has no sensor check.
        if (AppPreferences.getInstance().getGeneralSettings().supportsOverlayStatsInterval()) {
            overlayStatsIntervalPref
                    .setOnPreferenceChangeListener(new OverlayStatsIntervalListener(
                            this,
                            overlayStatsIntervalPref
                    ));
        } else {
            getPreferenceScreen().removePreference(overlayStatsIntervalPref);
        }


        // The demo and analysis entries are actions. They get click listeners instead of change
        // listeners, and refreshPreferenceValues never reads them.
        Preference dualCoreDemoPref = findPreference(getString(R.string.preferences_async_dual_core_demo));
        if (AppPreferences.getInstance().getGeneralSettings().supportsDualCoreDemo()) {
            dualCoreDemoPref
                    .setOnPreferenceClickListener(new DualCoreDemoClickListener(
                            this));
        } else {
            getPreferenceScreen().removePreference(dualCoreDemoPref);
        }

        Preference multicoreDemoPref = findPreference(getString(R.string.preferences_multicore_demo));
        if (AppPreferences.getInstance().getGeneralSettings().supportsMulticoreDemo()) {
            multicoreDemoPref
                    .setOnPreferenceClickListener(new MulticoreDemoClickListener(
                            this));
        } else {
            getPreferenceScreen().removePreference(multicoreDemoPref);
        }

        Preference cpuAnalysisPref = findPreference(getString(R.string.preferences_cpu_analysis));
        if (AppPreferences.getInstance().getGeneralSettings().supportsCpuAnalysis()) {
            cpuAnalysisPref
                    .setOnPreferenceClickListener(new CpuAnalysisClickListener(
                            this));
        } else {
            getPreferenceScreen().removePreference(cpuAnalysisPref);
        }

        // Import, export and reset are kept on every device and only receive click listeners.
        // Their behaviour comes entirely from the listener objects created here.
        Preference importConfigurationPref = findPreference(getString(R.string.preferences_import_configuration));
        importConfigurationPref
                .setOnPreferenceClickListener(new ImportConfigurationClickListener(
                        this));

        Preference exportConfigurationPref = findPreference(getString(R.string.preferences_export_configuration));
        exportConfigurationPref
                .setOnPreferenceClickListener(new ExportConfigurationClickListener(
                        this));

        Preference resetDefaultsPref = findPreference(getString(R.string.preferences_reset));
        resetDefaultsPref
                .setOnPreferenceClickListener(new ResetDefaultsClickListener(
                        this));

        // Values are loaded only after every removal, so the refresh sees the final set of
        // entries.
        refreshPreferenceValues();
    }

    /**
     * On first launch onResume follows onCreate, so the values are loaded twice in a row from the
     * same stored data.
     */
    @Override
    public void onResume() {
        // Refreshing on every resume shows values that were written while this tab was in the
        // background.
        refreshPreferenceValues();
        // Here the superclass runs after the refresh, the reverse of onCreate, where it runs
        // first.
        super.onResume();
    }
}
