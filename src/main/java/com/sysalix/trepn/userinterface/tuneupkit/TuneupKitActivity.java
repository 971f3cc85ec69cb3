package com.sysalix.trepn.userinterface.tuneupkit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.StatisticsRegistry;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.main.ApplicationListAdapter;
import com.sysalix.trepn.userinterface.main.TrepnActivity;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Set;

/**
 * Activity of the App Tune-up Kit. It lets the user pick an app to profile,
 * shows the dashboard while profiling and opens saved runs for analysis.
 */
public class TuneupKitActivity extends android.support.v7.app.AppCompatActivity implements UiEventListener {

    @SuppressWarnings("unused")
    private static final String TAG = TuneupKitActivity.class.getSimpleName();

    // References to various controls that must be modified based on application state
    TextView statusText;

    // App list
    ApplicationListAdapter appAdapter;

    // Dialog that is shown/hidden
    Dialog dialog;
    String label;

    // Running tasks to prevent duplicates
    private DelayedStartTask loadTask;
    AsyncTask runsTask;

    /**
     * -1 means no session limit. It is set in onCreate from the default duration label.
     */
    long durationSeconds;
    String appCategory;
    String appTag;
    /**
     * When positive, profiling starts after this many seconds through DelayedStartTask. It starts
     * at -1.
     */
    long customDurationSeconds;

    // Used to decide if we should pop up the settings dialog
    boolean initialState = true;

    // Binds TrepnService as MainActivity does, so a start from the kit's own entry has the service
    private ServiceConnection serviceConnection;

    /**
     * Confirms that the user really wants to start profiling before displaying
     * the profiling screen. If the user already hit this screen, then no
     * confirmation is necessary.
     */
    void confirmStartProfiling(ApplicationInfo appInfo) {

        // Only display the help text the first time we ask to start profiling so users
        // aren't constantly bothered asking them to start
        if (TrepnUtils.isHelpDialogEnabled(TuneupKitActivity.this, getResources().getString(R.string.preferences_saved_help_tuneupkit_start_profiling))) {

            AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(this);

            builder.setTitle(getResources().getString(R.string.tuneupkit_start_profiling_dialog_title))
                   .setMessage(getResources().getString(R.string.tuneupkit_start_profiling_dialog_text))
                   .setPositiveButton(R.string.ok, new ApplyAppListener(this, appInfo));

            dialog = builder.create();
            TrepnUtils.showDialog(dialog);

            // The prompt is disabled as soon as it is shown, not when OK is pressed. Dismissing it
            // still counts, so later calls go straight to the storage check.
            TrepnUtils.disableHelpDialog(TuneupKitActivity.this, getResources().getString(R.string.preferences_saved_help_tuneupkit_start_profiling));
        } else {
            checkStorage(appInfo);
        }
    }

    /**
     * Handle a "Stop Profiling" intent by updating the session state.
     * @param intent
     */
    private void handleStopProfilingExtra(Intent intent) {
        // Acts only on a session that is PROFILING. In any other state the extra is left in the
        // intent untouched.
        ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
        // See if there is a session to end
        if (profileSession != null && profileSession.getState() == SessionState.PROFILING) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey(getString(R.string.intent_extra_stop_profiling))) {
                    boolean extraBool = extras.getBoolean(getString(R.string.intent_extra_stop_profiling));
                    if (extraBool) {
                        // This sets an action on the state; the state itself is not changed here.
                        profileSession.getState().setAction(SessionAction.STOPPING);
                        // The extra is removed once acted on, so handling the same intent again
                        // does nothing.
                        intent.removeExtra(this.getString(R.string.intent_extra_stop_profiling));
                    }
                }
            }
        }
    }

    /**
     * Ensures that there is sufficient capacity on the device so that profiling
     * can start.
     */
    void checkStorage(ApplicationInfo appInfo) {
        // Errors are refreshed first so the media checks below use the current state.
        ErrorDialogManager.getInstance().refreshErrors(this);
        Set<PowerEvent> errors = ErrorDialogManager.getInstance().getPendingErrors();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to database mode when the preference was never saved.
        String storageMode = prefs.getString(getResources().getString(R.string.preferences_saved_general_storage), getResources().getString(R.string.preferences_storage_database));

        // The warning appears when storage mode is "none", or when it is "database" and the media
        // is full or unmounted. Any other storage mode skips the media checks. "No" only closes
        // the dialog and profiling is not started.
        if (storageMode.equals(getResources().getString(R.string.preferences_storage_none)) || (storageMode.equals(getResources().getString(R.string.preferences_storage_database)) && (errors.contains(PowerEvent.MEDIA_FULL) || errors.contains(PowerEvent.MEDIA_UNMOUNTED)))) {
            AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(this);

            builder.setTitle(getResources().getString(R.string.storage_mode_none_alert_title))
                   .setMessage(getResources().getString(R.string.storage_mode_none_alert_prompt))
                   .setPositiveButton(android.R.string.yes, new ConfirmAppListener(this, appInfo))
                   .setNegativeButton(android.R.string.no, null);

            // This dialog is held locally, not in the dialog field like the others.
            AlertDialog storageDialog = builder.create();

            TrepnUtils.showDialog(storageDialog);
        } else {
            startProfilingWithChecks(appInfo);
        }
    }

    /**
     * Display the main menu for the activity.
     */
    private void showMainLayout(boolean restart) {

        // setContentView replaces the whole view tree, so every button listener must be bound
        // again each time.
        setContentView(R.layout.tuneupkit_main);
        setupToolbar();

        LinearLayout profileBtn = (LinearLayout)findViewById(R.id.button_profile_app);
        profileBtn.setOnClickListener(new StartClickListener(this));

        LinearLayout analyzeBtn = (LinearLayout) findViewById(R.id.button_analyze_run);
        analyzeBtn.setOnClickListener(new ToggleRecordingListener(this));

        LinearLayout settingsBtn = (LinearLayout) findViewById(R.id.button_settings);
        settingsBtn.setOnClickListener(new ShowSettingsListener(this));

        // The main screen stops listening and stops the refresh thread. showProfilingLayout does
        // the reverse.
        UiEventBus.getCallbacks().unregister(this);
        ProfilingManager.getInstance().stopRefreshThread();
    }

    /**
     * Starts the profiling UI based on a set of error checks.
     */
    void startProfilingWithChecks(ApplicationInfo appInfo) {

        // Profiling starts here only when the call returns false. When it returns true, the
        // appInfo is handed to AppDialogClickListener instead.
        if (!ErrorDialogManager.getInstance().showErrorDialogWithOptions(this, new AppDialogClickListener(this, appInfo), appInfo == null)) {
            // Warning: appInfo might be null here... Conditions should be handled safely further down the stack
            startProfiling(appInfo);
        }
    }

    /**
     * Populates the dashboard for profiling
     *
     * @see TrepnService
     */
    private void showProfilingLayout(boolean restart) {

        setContentView(R.layout.tuneupkit_profiling);
        setupToolbar();

        LinearLayout stopProfiling = (LinearLayout) findViewById(R.id.button_stop_profiling);
        stopProfiling.setOnClickListener(new OpenDashboardListener(this));

        UiEventBus.getCallbacks().register(this);

        // Paired with stopRefreshThread in showMainLayout.
        ProfilingManager.getInstance().startRefreshThread();
        // This also fills the dashboard, because updateAppMetadata ends by calling
        // updateDashboard.
        updateAppMetadata();
    }

    /**
     * Inform the user that their duration setting is too low to calculate any useful data.
     */
    final void showLowDurationWarning(boolean startAfter) {

        // Only display the warning while the user hasn't turned it off
        if (TrepnUtils.isHelpDialogEnabled(TuneupKitActivity.this, getResources().getString(R.string.preferences_saved_help_tuneupkit_settings_low_duration_warning))) {

            AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(this);

            // The message template is filled with the integer minimum duration that needs no
            // warning.
            builder.setTitle(getResources().getString(R.string.tuneupkit_settings_low_duration_warning_dialog_title))
                   .setMessage(String.format(getResources().getString(R.string.tuneupkit_settings_low_duration_warning_dialog_text_template), getResources().getInteger(R.integer.tuneupkit_settings_dialog_duration_minimum_duration_without_warning)))
                   .setPositiveButton(R.string.ok, new ConditionalRestartListener(this, startAfter))
                   .setNegativeButton(R.string.no_show, new LowDurationWarningListener(this, startAfter));

            dialog = builder.create();
            TrepnUtils.showDialog(dialog);
        } else {
            // With the warning turned off no dialog is shown. Profiling begins at once if
            // startAfter is set; otherwise nothing happens.
            if (startAfter) {
                beginProfiling();
            }
        }
    }

    private void setupToolbar() {

        // Set up the toolbar as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar skip setup entirely.
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.tuneupkit_main_activity_toolbar_title));
            this.setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Updates the icon and name of the current application being profiled.
     *
     */
    private void updateAppMetadata() {

        ProfileSession profileData = ProfilingManager.getInstance().getProfileData();

        if (profileData != null) {
            // Any failure while loading the label or icon leaves the layout's default name and
            // icon in place.
            try {
                PackageManager pm = getPackageManager();

                ApplicationInfo appInfo = profileData.getAppInfo();
                if (appInfo != null) {
                    ((TextView) findViewById(R.id.metadata_app_name)).setText(appInfo.loadLabel(pm));
                    ((ImageView) findViewById(R.id.metadata_app_icon)).setImageDrawable(appInfo.loadIcon(pm));
                }
            } catch (Exception e) {
                // Display generic name and icon if we can't load specific ones from the profile
            }

            // This is outside the try, so the dashboard updates even when loading the metadata
            // failed.
            updateDashboard();
        }
    }

    /**
     * Updates the data shown in the dashboard from the statistics of the current session.
     */
    final void updateDashboard() {
        ProfileSession profileData = ProfilingManager.getInstance().getProfileData();

        if (profileData != null) {
            try {

                StatisticsRegistry stats = ProfilingManager.getInstance().getStatsHolder().getSensorStats();
                if (stats != null) {
                    // Always one fraction digit, so 12.34 shows as "12.3" and 5 as "5.0". Grouping
                    // and separators follow the default locale.
                    DecimalFormat fmt = new DecimalFormat();
                    fmt.setMinimumFractionDigits(1);
                    fmt.setMaximumFractionDigits(1);

                    String cpuStr;
                    String loadStr;
                    String powerStr;
                    String tempStr;
                    String netStr;
                    double floatStat;
                    SensorStatistics stat;

                    // Update duration
                    ((TextView) findViewById(R.id.metadata_duration)).setText(profileData.formatLongDuration());

                    // Update performance metadata
                    cpuStr = "";
                    loadStr = "";
                    final SensorStatistics cpuStats = stats.getStatistics(getResources().getInteger(R.integer.sensor_cpu_overall_load));
                    final SensorStatistics gpuStats = stats.getStatistics(getResources().getInteger(R.integer.sensor_gpu_load));

                    // Labels and values are built in the same order, so line N of the labels lines
                    // up with line N of the values. A missing sensor drops its label and its value
                    // together.
                    if (cpuStats != null) {
                        cpuStr = getResources().getString(R.string.tuneupkit_dashboard_label_performance_cpu);
                    }
                    if (gpuStats != null) {
                        if (!cpuStr.equals("")) {
                            cpuStr += "\n";
                        }
                        cpuStr += getResources().getString(R.string.tuneupkit_dashboard_label_performance_gpu);
                    }
                    ((TextView) findViewById(R.id.metadata_performance_labels)).setText(cpuStr);

                    if (cpuStats != null) {
                        loadStr += fmt.format(cpuStats.getAverage()) + cpuStats.getSensorType().getShortUnit();
                    }
                    if (gpuStats != null) {
                        if (!loadStr.equals("")) {
                            loadStr += "\n";
                        }
                        loadStr += fmt.format(gpuStats.getAverage()) + gpuStats.getSensorType().getShortUnit();
                    }
                    ((TextView) findViewById(R.id.metadata_performance_values)).setText(loadStr);

                    // Update power metadata
                    powerStr = "";
                    stat = stats.getStatistics(getResources().getInteger(R.integer.sensor_battery));
                    if (stat != null) {
                        floatStat = stat.getAverage();
                        // Raw averages are divided by the sensor's scale before formatting. For
                        // example, an average of 2500 with a scale of 1000 shows as 2.5.
                        floatStat /= ((float) stat.getSensorType().getScale());
                        powerStr = getResources().getString(R.string.tuneupkit_dashboard_label_power_average) + fmt.format(floatStat) + " " + stat.getSensorType().getShortUnit();
                    } else {
                        powerStr = getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
                    }
                    ((TextView) findViewById(R.id.metadata_power)).setText(powerStr);

                    // Update thermal metadata
                    TextView t;
                    TextView thermalLabels = (TextView) findViewById(R.id.metadata_thermal_labels);
                    t = (TextView) findViewById(R.id.metadata_thermal_values);

                    String tempLabelStr = "";
                    tempStr = "";
                    final SensorStatistics batteryTemp = stats.getStatistics(getResources().getInteger(R.integer.sensor_battery_temperature));
                    if (batteryTemp != null) {
                        floatStat = batteryTemp.getAverage();
                        // Averages of exactly 0 or -10000 are treated as no reading. If neither
                        // temperature passes this check, the values column shows "not available"
                        // and the labels column stays empty.
                        if ((floatStat != 0) && (floatStat != -10000)) {

                            tempLabelStr = getResources().getString(R.string.tuneupkit_dashboard_label_temperature_battery);
                            tempStr = fmt.format(floatStat / ((float) batteryTemp.getSensorType().getScale())) + batteryTemp.getSensorType().getShortUnit();
                        }
                    }

                    final SensorStatistics thermalTemp = stats.getStatistics(getResources().getInteger(R.integer.sensor_thermal_main));
                    if (thermalTemp != null) {
                        floatStat = thermalTemp.getAverage();
                        if ((floatStat != 0) && (floatStat != -10000)) {
                            // The check is on tempStr, but both columns get a newline. This keeps
                            // each label on the same line as its value, and the processor entry
                            // stays on the first line when there is no battery entry.
                            if (!tempStr.equals("")) {
                                tempLabelStr += "\n";
                                tempStr += "\n";
                            }
                            tempLabelStr += getResources().getString(R.string.tuneupkit_dashboard_label_temperature_processor);
                            tempStr += fmt.format(floatStat / ((float) thermalTemp.getSensorType().getScale())) + thermalTemp.getSensorType().getShortUnit();
                        }
                    }
                    thermalLabels.setText(tempLabelStr);
                    if (tempStr.equals("")) {
                        t.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
                    } else {
                        t.setText(tempStr);
                    }

                    // Update network metadata
                    netStr = "";

                    float total = 0;
                    AppStats app;
                    String targetPackage = profileData.getPackageName();

                    // Get just the data corresponding to this profiling session
                    app = ProfilingManager.getInstance().getStatsHolder().getSummaryStats().findByName(targetPackage);

                    t = (TextView) findViewById(R.id.metadata_network_usage);

                    // Network usage is shown only while the session is running. Otherwise it reads
                    // "not available".
                    if (profileData.isPerAppNetworkStatsSupported()) {
                        long nbytes;

                        nbytes = 0;
                        if (app != null) {
                            nbytes = app.getTotalActivity();
                        }
                        // The byte count is divided by the metric scale. For example, 3,500,000
                        // bytes with a scale of 1,000,000 shows as 3.5.
                        total = (float) nbytes / (float) MetricType.NETWORK_BYTES.getScale();

                        netStr += fmt.format(total) + " " + MetricType.NETWORK_BYTES.getShortUnit();
                        t.setText(netStr);
                    } else {
                        t.setText(getResources().getString(R.string.tuneupkit_dashboard_label_not_available));
                    }
                }
            } catch (Exception e) {
                // Leave the dashboard as it is if the statistics can't be read
            }
        }
    }

    /**
     * Displays a dialog to confirm stopping the current session.
     */
    private void showStopProfilingDialog() {
        AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(this);

        builder.setTitle(getResources().getString(R.string.tuneupkit_stop_profiling_title))
               .setMessage(getResources().getString(R.string.tuneupkit_stop_profiling_text))
               .setPositiveButton(R.string.ok, new ExitClickListener(this))
               .setNegativeButton(R.string.cancel, null);

        dialog = builder.create();
        TrepnUtils.showDialog(dialog);
    }

    /**
     * Check to see if there are any existing data runs. We use this to decide whether
     * there is anything to analyze.
     */
    private boolean hasExistingRuns() {

        String mainDir = TrepnUtils.getExternalStoragePath();
        String dbDir = getResources().getString(R.string.database_trepn_directory);

        // The path is the external storage path, a separator and the database directory name.
        File basePath = new File(mainDir + File.separator + dbDir);
        if (basePath.isDirectory() && basePath.canRead()) {
            // listFiles returns null on an I/O error. Both null and an empty result count as no
            // runs.
            File files[] = basePath.listFiles(new DbFileFilter(this));
            if (files != null && files.length > 0) {
                return true;
            }
        }


        return false;
    }

    /**
     * Display a message to the user stating that export is in progress.
     */
    final void showExportInProgress() {
        AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(this);

        builder.setTitle(getResources().getString(R.string.exporting_to_csv_title)).setMessage(getResources().getString(R.string.exporting_to_csv_prompt)).setPositiveButton(R.string.ok, null);

        // This local variable shadows the dialog field, so this dialog is not tracked there.
        AlertDialog dialog = builder.create();
        TrepnUtils.showDialog(dialog);
    }

    /**
     * Begins execution of a delayed start task to start profiling some time
     * in the future.
     *
     * @param delayMillis
     */
    public void startDurationTask(long delayMillis) {

        // Start a new task so long as we don't already have one running
        if (loadTask == null || !loadTask.isRunning()) {
            // A new task is created only when none exists or the last one has finished. A call
            // made while a task runs is ignored, along with its delay.
            loadTask = new DelayedStartTask(this);
            loadTask.execute(delayMillis);
        }
    }

    /**
     * Configures the current session for the selected app, starts profiling
     * and opens the app.
     *
     * @see TrepnService
     *
     */
    public void startProfiling(ApplicationInfo appInfo) {
        ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
        PackageManager pm = this.getPackageManager();

        // Without a session or a PackageManager, nothing is configured or started.
        if (profileSession != null && pm != null) {
            // While a session is saving, only the export notice is shown and the session is left
            // untouched.
            if (profileSession.getState() == SessionState.SAVING) {
                showExportInProgress();
            } else {

                // GUI requests to start the profiling session are converted to use the
                // semantics of the app tuneup kit... These settings will alter the data
                // collected and displayed until the session is complete.
                profileSession.setPreset(OverlayPreset.APP_TUNEUP_KIT);

                // Record the app being profiled
                if (appInfo != null) {
                    // A null appInfo keeps whatever app the session already had.
                    profileSession.setAppInfo(appInfo);
                    profileSession.setAppName(appInfo.loadLabel(pm).toString());
                }

                // -1 means no limit is set. Seconds become milliseconds, so 300 becomes 300000.
                if (durationSeconds != -1) {
                    profileSession.setLimit(durationSeconds * 1000);
                }

                profileSession.setAppCategory(appCategory);
                profileSession.setGameCategory(appTag);

                // A positive custom duration delays the start through the task, for example 10
                // seconds becomes 10000 ms. Otherwise the service starts now, and does not start
                // at all if there is no service.
                if (customDurationSeconds > 0 && customDurationSeconds != -1) {
                    startDurationTask(customDurationSeconds * 1000);
                } else {
                    if (getTrepnService() != null) {
                        getTrepnService().beginProfiling();
                    }
                }

                // If the user opted out of showing Trepn deltas, then
                // we just open the app they wanted.
                if (appInfo != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean boolPref = AppPreferences.getInstance().shouldShowDeltas(this);
                    // The app is opened directly when deltas are turned off or no baseline is
                    // needed. The saved preference defaults to AppPreferences'
                    // shouldShowDeltas.
                    if (prefs.getBoolean(getResources().getString(R.string.preferences_saved_general_show_deltas), boolPref) == false || ! SensorManager.getInstance().needsBaselining(this)) {
                        // Skipped while a baseline exists, since the baselining step opens it
                        // instead.
                        if (! SensorManager.getInstance().hasBaseline(this) ) {
                            // Update the recently profiled list before we open the application
                            AppPreferences.getInstance().recordRecentlyProfiled(this, appInfo);
                            Intent i = pm.getLaunchIntentForPackage(appInfo.packageName);
                            // getLaunchIntentForPackage returns null for packages with no launcher
                            // activity; such apps are profiled but not opened.
                            if (i != null) {
                                startActivity(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles events posted to the UI event bus.
     */
    public void handleEvent(UiEvent message) {
        // Each case is posted with runOnUiThread, so views are touched only on the UI thread
        // whatever thread posts the event.
        switch (message.getState()) {
        case REFRESH:
            runOnUiThread(new ActivityUpdateRunnable(this));
            break;
        case ERROR:
            runOnUiThread(new ShowConfirmRunnable(this));
            break;
        case SHOW_MAIN_ACTIVITY:
            runOnUiThread(new DismissDialogRunnable(this));
            break;
        default:
            break;
        }
    }

    @Override
    public void onNotify(Object message) {
        // Any message that is not a UiEvent throws ClassCastException here.
        handleEvent((UiEvent) message);
    }

    /**
     * Shows the main or the profiling layout depending on the state of the
     * current session.
     *
     * @param executeFirstRun
     */
    public void updateLayoutForState(boolean executeFirstRun) {
        // With no session, the current layout is left as it is.
        ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
        if (profileSession != null) {
            switch (profileSession.getState()) {
            // The app is not monitoring, update the UI to reflect this
            case NOT_RUNNING:
            // A saving session shows the main layout, the same as a stopped one.
            case SAVING:
                showMainLayout(executeFirstRun);

                // Remove any errors that were shown when exiting the monitoring screen
                ErrorDialogManager.getInstance().removeExitError();
                break;
            // The app is in profiling mode, update the UI to reflect this
            case PROFILING:
                showProfilingLayout(executeFirstRun);
                break;
            // Unlisted states are handled like NOT_RUNNING.
            default:
                showMainLayout(executeFirstRun);

                // Remove any errors that were shown when exiting the monitoring screen
                ErrorDialogManager.getInstance().removeExitError();
                break;
            }
        }
    }

    public TrepnService getTrepnService() {
        return TrepnService.getInstance();
    }

    public void beginProfiling() {

        // Before displaying anything, check the state of the system... We
        // don't display the UI while exporting
        if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
            showExportInProgress();
        } else {

            try {
                // A failure to load the tune-up kit preferences is logged only in debug mode. The
                // app picker is still shown.
                AppPreferences.getInstance().loadPreferencesFromResource(this,OverlayPreset.APP_TUNEUP_KIT.getPreferencesResId(this));
            } catch (ErrorBase e) {
                // Go on to the app picker even if the preferences can't be loaded
                if (TrepnLog.isProfilingDebug()) {
                    TrepnLog.logDebugFormatted(TAG, e.getHandle().toString());
                }
            }

            showAppPicker();
        }
    }

    /**
     * Displays the list of applications that can be profiled.
     */
    public void showAppPicker() {
        // The adapter is created once and reloaded on every call, so the list reflects apps
        // installed since the last time.
        if (appAdapter == null) {
            appAdapter = new ApplicationListAdapter(this);
        }

        appAdapter.reloadItems();

        AlertDialog.Builder appSelectBuilder = TrepnUtils
                                                         .createAlertDialogBuilder(this).setTitle(
                                                             getResources().getString(R.string.profile_app_prompt)).setAdapter(
                                                                 appAdapter,
                                                                 new AppSelectListener(this));

        dialog = appSelectBuilder.create();
        TrepnUtils.showDialog(dialog);
    }

    /**
     * Stops profiling through the TrepnService if a session is running.
     */
    public void pauseProfiling() {

        // Only need to do this if we are currently profiling...
        if (isProfiling()) {
            if (getTrepnService() != null) {
                getTrepnService().stopProfiling();
            }
        }
    }

    public void releaseService() {
        if (getTrepnService() != null) {
            getTrepnService().cancelExport();
        }
    }

    /*
     * ACTIVITY LIFECYCLE METHODS
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The licence is accepted on TrepnActivity's screen before the kit opens.
        if (!AppPreferences.getInstance().isEulaAccepted(this)) {
            startActivity(new Intent(this, TrepnActivity.class));
            finish();
            return;
        }
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {}
            public void onServiceDisconnected(ComponentName name) {}
        };
        bindService(new Intent(getApplicationContext(), TrepnService.class), serviceConnection, BIND_AUTO_CREATE);
        // Stays -1, meaning no limit, unless a default label is matched below.
        durationSeconds = -1;

        final String[] dlabels = getResources().getStringArray(
            R.array.tuneupkit_settings_duration_label_array);
        final int[] dvalues = getResources().getIntArray(
            R.array.tuneupkit_settings_duration_value_array);
        // The default duration is found by matching label text, and its index is then used in the
        // value array. For example, labels {"1 min","5 min"}, values {60,300} and default "5 min"
        // give 300.
        for (int i = 0; i < dlabels.length; i++) {
            if (dlabels[i].equals(getResources().getString(
                R.string.tuneupkit_settings_dialog_duration_label_default))) {
                // Guards against the value array being shorter than the label array.
                if (i >= 0 && i < dvalues.length) {
                    durationSeconds = dvalues[i];
                    break;
                }
            }
        }

        // Set some other start-up values
        customDurationSeconds = -1;
        appCategory = getResources().getString(R.string.tuneupkit_settings_dialog_app_category_default);

        // Show the layout for the current state of the program.
        updateLayoutForState(true);

        // The settings dialog opens only for a stopped session. In any other state initialState is
        // cleared and no dialog is shown.
        ProfileSession session = ProfilingManager.getInstance().getProfileData();
        if (session != null && session.getState() == SessionState.NOT_RUNNING) {
            TuneupKitSettingsDialog dialog = new TuneupKitSettingsDialog(this, new DurationSettingListener(this));
            dialog.setOnDismissListener(new TuneupKitDismissListener(this));
            // Kept in the field like the other dialogs.
            this.dialog = dialog;
            dialog.show();
        } else {
            initialState = false;
        }
    }

    @Override
    public void onDestroy() {
        if (TrepnLog.isMockSensor()) {
            TrepnLog.logDebugFormatted(TAG, "Destroying Activity: %s.", TAG);
        }

        // Cancels any export in progress when the activity goes away.
        releaseService();

        UiEventBus.getCallbacks().unregister(this);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back during profiling asks for confirmation instead of leaving.
            if (isProfiling()) {
                showStopProfilingDialog();
            } else {
                finish();
            }
            // The back key is consumed in both branches.
            res = true;
            break;
        default:
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stop the running session if the intent asks for it
        handleStopProfilingExtra(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        switch (item.getItemId()) {
        // The toolbar home button behaves the same as the back key.
        case android.R.id.home:
            if (isProfiling()) {
                showStopProfilingDialog();
            } else {
                finish();
            }
            break;
        case R.id.menu_help_id:
            showHelp();
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration is restored in onResume.
        UiEventBus.getCallbacks().unregister(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        // The menu is cleared before inflating, so repeated calls do not add the help item twice.
        menu.clear();
        inflater.inflate(R.menu.help, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiEventBus.getCallbacks().register(this);
        // The layout is rebuilt on every resume, in case the session changed while the activity
        // was paused.
        updateLayoutForState(true);
    }

    /**
     * Starts loading the saved runs for analysis, or tells the user that no
     * runs were found.
     */
    public void analyzeRuns() {

        // Without readable database files, only an informational dialog is shown and no task is
        // started.
        if (! hasExistingRuns()) {
            TrepnUtils.showDialog(
                    TrepnUtils.createAlertDialogBuilder(TuneupKitActivity.this)
                            .setTitle(getResources().getString(R.string.analyze_run_dialog_no_runs_found_title))
                            .setMessage(getResources().getString(R.string.analyze_run_dialog_no_runs_found_text))
                            .setPositiveButton(getResources().getString(R.string.ok), null)
                            .create()
            );
        } else {

            // Start the load task... This should only occur when we have valid database files
            runsTask = new AnalyzeDatabasesTask(this);
            runsTask.execute(new Void[0]);
        }
    }

    /**
     * Returns whether or not Trepn is currently in profiling mode.
     *
     * @return true if in profiling mode, false otherwise.
     */
    public boolean isProfiling() {
        // Assumes a session exists; a null session throws.
        return (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING);
    }

    public void showHelp() {
        TrepnUtils.showAlert(this, getResources().getString(R.string.app_tuneup_kit),"App Tune-up Kit Help Text...");
    }
}
