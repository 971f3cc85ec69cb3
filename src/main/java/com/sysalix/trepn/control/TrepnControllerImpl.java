/*
 * Implements the controller as a process-wide singleton that forwards each command to the service,
 * the preferences store, and the profiling, sensor, overlay and storage managers. attach must run
 * before most methods, because they use the service field it sets. attach also attaches a command
 * dispatcher and, once, a broadcast registrar that registers the intent receiver. Preference
 * setters map numeric ids to resource keys and save through validators. The sample and stats
 * queries first check that a session is profiling (and, for samples, saving) and throw ErrorBase
 * otherwise. launchApplication hands the delayed profiling start to a TuneupKitTask thread.
 */
package com.sysalix.trepn.control;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.control.error.InvalidApplicationException;
import com.sysalix.trepn.control.error.InvalidSensorException;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.preferences.BooleanPreferenceValidator;
import com.sysalix.trepn.preferences.IntegerPreferenceValidator;
import com.sysalix.trepn.cpu.preferences.StringPreferenceValidator;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrepnControllerImpl implements TrepnController {
    private static final String LOG_TAG = TrepnControllerImpl.class
            .getSimpleName();

    /**
     * Returns the one instance held by ControllerHolder; the package-private constructor keeps
     * other packages from creating more.
     */
    public static TrepnControllerImpl getInstance() {
        return ControllerHolder.instance;
    }

    TrepnControllerImpl() {
        // Singleton!
    }

    /**
     * Created on the first attach with the service as its context, and reused afterwards.
     */
    private ControllerListener broadcastRegistrar;

    private ControllerListener controllerListener;

    /**
     * Tracks whether broadcastRegistrar is attached, so that attach and detach each call it at
     * most once in turn.
     */
    private boolean registered = false;

    /**
     * Set by attach; commands that use it need attach to have run first.
     */
    TrepnService service;

    /**
     * Stores the service and attaches the dispatcher on every call. The broadcast registrar is
     * attached only on the first call or after a detach, so calling attach twice notifies the
     * dispatcher twice but registers the intent receiver once.
     */
    public void attach(TrepnService service) {
        this.service = service;
        if (controllerListener == null) {
            this.controllerListener = new CommandDispatcher();
        }
        controllerListener.onAttach(this);
        if (broadcastRegistrar == null) {
            broadcastRegistrar = new BroadcastRegistrar(service);
        }
        if (!registered) {
            broadcastRegistrar.onAttach(this);
            registered = true;
        }
    }

    /**
     * Notifies the dispatcher and unregisters the broadcast receiver if it is registered; the
     * listener objects are kept, so a later attach reuses them.
     */
    public void detach(TrepnService service) {
        if (controllerListener != null) {
            controllerListener.onDetach(this);
        }
        if (broadcastRegistrar != null) {
            if (registered) {
                broadcastRegistrar.onDetach(this);
                registered = false;
            }
        }
    }

    @Override
    public ErrorCode saveConfiguration(String name) {
        // Saves with overwrite and requireParent both true.
        return AppPreferences.getInstance().saveConfiguration(service,
                name, true, true);
    }

    @Override
    public ErrorCode loadConfiguration(String name) {
        return AppPreferences.getInstance().loadConfiguration(service,
                name);
    }

    @Override
    public ErrorCode startProfiling(String databaseName) {
        // Allows profiling while on a charger by default.
        return this.startProfiling(databaseName, true);
    }

    /**
     * Available only while profiling; the returned id is the session's cached timestamp.
     */
    @Override
    public long getSessionId() throws ErrorBase {
        ErrorCode errorCode = ErrorCode.SUCCESS;
        // The following exception is thrown if not profiling.
        if (getProfilingState() != SessionState.PROFILING) {
            errorCode = ErrorCode.FAIL_NOT_PROFILING;
            throw new ErrorBase(errorCode);
        }
        long timestamp = ProfilingManager.getInstance().getProfileData()
                .getCachedTimestamp();
        return timestamp;
    }

    @Override
    public SessionState getProfilingState() {
        SessionState state = ProfilingManager.getInstance().getProfileData()
                .getState();
        return state;
    }

    @Override
    public String getVersionName() {
        String name = AppPreferences.getInstance().getGeneralSettings()
                .getVersionName(service);
        return name;
    }

    @Override
    public File getConfigurationFile() throws ErrorBase {
        File file = AppPreferences.getInstance().getConfigurationFile(service);
        return file;
    }

    /**
     * Checks the service and the package name, then loads the APP_TUNEUP_KIT preset preferences
     * and resolves the package. It then launches the app and starts a TuneupKitTask that begins
     * profiling under newName after timeDelay seconds.
     */
    @Override
    public ErrorCode launchApplication(String packageName, int timeDelay,
            String newName) {
        ErrorCode errorCode = ErrorCode.SUCCESS;
        if (service == null) {
            errorCode = ErrorCode.FAIL_UNKNOWN_ERROR;
        } else if (TrepnUtils.isNullOrEmpty(packageName)) {
            errorCode = ErrorCode.FAIL_INVALID_PACKAGE_NAME;
        } else {
            try {
                // The preset load result becomes the running error code. A non-success code here
                // skips both the launch and the task, but is still returned after the package
                // lookup.
                errorCode = AppPreferences
                        .getInstance()
                        .loadPreferencesFromResource(
                                service,
                                OverlayPreset.APP_TUNEUP_KIT
                                        .getPreferencesResId(service));
            } catch (ErrorBase e) {
                // An ErrorBase from the preset load is only logged, so errorCode stays SUCCESS and
                // the launch goes ahead.
                if (TrepnLog.isProfilingDebug()) {
                    TrepnLog.logDebugFormatted(LOG_TAG, e.getHandle()
                            .toString());
                }
            }
            PackageManager packageManager = service.getPackageManager();
            if (packageManager == null) {
                errorCode = ErrorCode.FAIL_UNKNOWN_ERROR;
            } else {
                ApplicationInfo applicationInfo = null;
                try {
                    // An unknown package ends the call with FAIL_INVALID_PACKAGE_NAME before
                    // anything is launched.
                    applicationInfo = packageManager.getApplicationInfo(
                            packageName, 0);
                    if (applicationInfo == null) {
                        return ErrorCode.FAIL_INVALID_PACKAGE_NAME;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return ErrorCode.FAIL_INVALID_PACKAGE_NAME;
                }
                // The label is read here and handed to the task, which stores it as the session's
                // app name.
                final String appName = applicationInfo.loadLabel(packageManager)
                        .toString();
                if (errorCode == ErrorCode.SUCCESS) {
                    // A package without a launch intent yields null and is reported as an invalid
                    // package name.
                    Intent intent = service.getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    if (intent == null) {
                        return ErrorCode.FAIL_INVALID_PACKAGE_NAME;
                    }
                    service.startActivity(intent);
                }
                // The task starts only after the activity was launched; for example, timeDelay 5
                // makes it sleep 5000 ms before starting profiling.
                if (errorCode == ErrorCode.SUCCESS) {
                    Thread t = new Thread(new TuneupKitTask(this, timeDelay, newName, applicationInfo, appName));
                    t.start();
                }
            }
        }
        return errorCode;
    }

    @Override
    public ErrorCode loadPreferences(File file)
            throws ErrorBase {
        ErrorCode errorCode = ErrorCode.SUCCESS;
        errorCode =
                AppPreferences.getInstance().loadPreferencesFromFile(service, file);
        return errorCode;
    }

    /**
     * Maps the id to a saved-preference key. Ids 1, 5, 6, 7, 8 and 9 are boolean settings. Ids 2,
     * 3, 4, 10, 11 and 12 are rejected, because setGeneralIntPreference handles 4, 10 and 11 and
     * setGeneralStringPreference handles 2, 3 and 12. For example, id 5 with true saves true under
     * the show-deltas key.
     */
    @Override
    public ErrorCode setGeneralBooleanPreference(int id, boolean value) {
        if (TrepnLog.isLoggingEnabled()) {
            TrepnLog.logDebugFormatted(LOG_TAG, "Set general preference for "
                    + "preference with id %d and value %s.", id, value);
        }
        String name = "";
        ErrorCode errorCode = ErrorCode.SUCCESS;
        switch (id) {
        case 1:
            name = service
                    .getString(R.string.preferences_saved_general_help_dialogs);
            break;
        case 5:
            name = service
                    .getString(R.string.preferences_saved_general_show_deltas);
            break;
        case 6:
            name = service
                    .getString(R.string.preferences_saved_general_show_raw_current);
            break;
        case 7:
            name = service
                    .getString(R.string.preferences_saved_general_average_frequency);
            break;
        case 9:
            name = service
                    .getString(R.string.preferences_saved_general_acquire_profiling_wakelock);
            break;
        case 8:
            name = service
                    .getString(R.string.preferences_saved_general_show_app_stats);
            break;
        case 2:
        case 3:
        case 4:
        case 10:
        case 11:
        case 12:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        default:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        }
        if (errorCode == ErrorCode.SUCCESS) {
            // Only a recognised id reaches the save, and the save's result code becomes the return
            // value.
            BooleanPreferenceValidator validator = new BooleanPreferenceValidator(service, name, value);
            errorCode = AppPreferences.getInstance().saveBooleanPreference(service, validator);
        }
        return errorCode;
    }

    @Override
    public ErrorCode setGeneralIntPreference(int id, int value) {
        String name = "";
        ErrorCode errorCode = ErrorCode.SUCCESS;
        // Only ids 4, 10 and 11 name integer settings (baselining interval, overlay transparency
        // and profiling interval); the boolean and string ids listed here are rejected.
        switch (id) {
        case 1:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 2:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 3:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 5:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 6:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 7:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 8:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 9:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 12:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 4:
            name = service.getString(R.string.preferences_saved_general_baselining_interval);
            break;
        case 10:
            name = service.getString(R.string.preferences_saved_general_overlay_transparency);
            break;
        case 11:
            name = service.getString(R.string.preferences_saved_general_profiling_interval);
            break;
        default:
            break;
        }
        // Example: id 11 with value 100 saves 100 under the profiling interval key through an
        // IntegerPreferenceValidator.
        if (errorCode == ErrorCode.SUCCESS) {
            IntegerPreferenceValidator validator = new IntegerPreferenceValidator(service, name, value);
            errorCode = AppPreferences.getInstance().saveIntPreference(service, validator);
        }
        return errorCode;
    }

    @Override
    public ErrorCode setGeneralStringPreference(int id, String value) {
        String name = "";
        ErrorCode errorCode = ErrorCode.SUCCESS;
        // Only ids 2, 3 and 12 name string settings (storage, graph view and temperature units);
        // the other listed ids are rejected.
        switch (id) {
        case 1:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 4:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 5:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 6:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 7:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 8:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 9:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 10:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 11:
            errorCode = ErrorCode.FAIL_INVALID_PREFERENCE;
            break;
        case 2:
            name = service.getString(R.string.preferences_saved_general_storage);
            break;
        case 3:
            name = service.getString(R.string.preferences_saved_general_graph_view);
            break;
        case 12:
            name = service.getString(R.string.preferences_saved_general_temperature_units);
            break;
        default:
            break;
        }
        if (errorCode == ErrorCode.SUCCESS) {
            StringPreferenceValidator validator = new StringPreferenceValidator(service, name, value);
            errorCode = AppPreferences.getInstance().saveStringPreference(service, validator);
        }
        return errorCode;
    }

    /**
     * Moves a live overlay when the overlay manager accepts the move. Only when moveOverlay
     * reports a failure is the location written to preferences instead, and that save's code is
     * returned.
     */
    @Override
    public ErrorCode setOverlayLocation(int overlayId, int x, int y) {
        ErrorCode errorCode = ErrorCode.SUCCESS;
        if (OverlayManager.getInstance().moveOverlay(overlayId, x,
                    y) != ErrorCode.SUCCESS) {
            errorCode = AppPreferences.getInstance().saveOverlayLocation(
                    service, overlayId, x, y);
        }
        return errorCode;
    }

    /**
     * Passes the whole overlay definition to AppPreferences and returns its code unchanged.
     */
    @Override
    public ErrorCode createOverlay(int overlayId, String type,
            String title, int firstDataPoint, int firstDataPointColor, int secondDataPoint,
            int secondDataPointColor) {
        ErrorCode errorCode = AppPreferences.getInstance().createOverlay(
                service,
                overlayId, type, title,
                firstDataPoint, firstDataPointColor, secondDataPoint, secondDataPointColor);
        return errorCode;
    }

    @Override
    public ErrorCode saveConfiguration(String name, boolean overwrite,
            boolean requireParent) {
        ErrorCode errorCode =
                AppPreferences.getInstance().saveConfiguration(service, name,
                        overwrite, requireParent);
        return errorCode;
    }

    @Override
    public ErrorCode setSensors(int[] sensorIds)
            throws ErrorBase {
        ErrorCode errorCode = ErrorCode.SUCCESS;
        errorCode =
                AppPreferences.getInstance().saveDataPointSensors(service,
                        sensorIds);
        return errorCode;
    }

    /**
     * Starts with the ADVANCED overlay preset; an APP_TUNEUP_KIT start goes through TuneupKitTask
     * instead.
     */
    @Override
    public ErrorCode startProfiling(String databaseName, boolean allowCharger) {
        return service.startProfiling(databaseName, allowCharger, OverlayPreset.ADVANCED);
    }

    /**
     * The visibility change is applied only when overlay control is enabled in the general
     * settings.
     */
    @Override
    public ErrorCode setOverlaysVisible(boolean visible) {
        if (AppPreferences.getInstance().getGeneralSettings().isOverlayControlEnabled()) {
            OverlayManager.getInstance().setOverlaysVisible(visible);
        }
        return ErrorCode.TO_BE_IMPLEMENTED;
    }

    /**
     * CPU enabling goes to the CPU manager only when mpdecision control is enabled;
     * bringCpusOnline is passed through.
     */
    @Override
    public ErrorCode setMpdecisionEnabled(boolean enabled, boolean bringCpusOnline) {
        if (AppPreferences.getInstance().getGeneralSettings().isMpdecisionControlEnabled()) {
             AppPreferences.getInstance().getCpuManager().setCpusEnabled(enabled, bringCpusOnline);
        }
        return ErrorCode.TO_BE_IMPLEMENTED;
    }

    /**
     * The export runs only when a service is attached.
     */
    @Override
    public ErrorCode exportToCsv(String databaseName, String csvName) {
        if (service != null) {
            service.exportData(databaseName, csvName);
        }
        return ErrorCode.TO_BE_IMPLEMENTED;
    }

    /**
     * Needs an attached service, and always reports SUCCESS.
     */
    @Override
    public ErrorCode stopTrepn() {
        service.stopProfilingAndShowMain();
        return ErrorCode.SUCCESS;
    }

    /**
     * Checks run in a fixed order and the first failure wins: not profiling, storage type NONE, a
     * sensor id of -1 or unknown to SensorManager, a negative or reversed time range, then
     * subsampling below 1. For example, from 200 and to 100 gives FAIL_INVALID_TIME_RANGE. Any
     * error is held in err and thrown once at the end.
     */
    @Override
    public MetricSeries
            getSensorSample(int sensorID, long fromTimestamp, long toTimestamp,
                    int subsampling) throws ErrorBase {
        MetricSeries metricSeries = null;
        ErrorBase err = null;

        // Make sure profiling is running.
        if (ProfilingManager.getInstance().getProfileData().getState() != SessionState.PROFILING) {
            err = new ErrorBase(ErrorCode.FAIL_NOT_PROFILING);
        } else {
            // Make sure the information is being saved.
            if (StorageManager.getCallbacks().getStorageType() == StorageType.NONE) {
                err = new ErrorBase(ErrorCode.FAIL_NOT_SAVING);
            } else {
                // Get the metric or throw an exception.
                if (sensorID == -1
                        || SensorManager.getInstance().getSensor(sensorID) == null) {
                    err = new InvalidSensorException(ErrorCode.FAIL_INVALID_SENSOR_ID, sensorID);
                } else if (fromTimestamp < 0 || toTimestamp < 0
                        || toTimestamp < fromTimestamp) {
                    err = new ErrorBase(ErrorCode.FAIL_INVALID_TIME_RANGE);
                } else if (subsampling < 1) {
                    err = new ErrorBase(ErrorCode.FAIL_INVALID_SUBSAMPLING_INTERVAL);
                } else {
                    // queryPoints returns the series for all sensors over the range, so the
                    // requested one is found by a linear scan on series id. If none matches, the
                    // sensor is reported invalid even though SensorManager knows it.
                    List<MetricSeries> series = (List<MetricSeries>)
                            StorageManager.getCallbacks().queryPoints(
                                    fromTimestamp, toTimestamp, subsampling);
                    for (MetricSeries thisSeries : series) {
                        if (thisSeries.getSeriesId() == sensorID) {
                            metricSeries = thisSeries;
                            break;
                        }
                    }
                    if (metricSeries == null) {
                        err = new InvalidSensorException(ErrorCode.FAIL_INVALID_SENSOR_ID, sensorID);
                    }
                }
            }
        }

        if (err != null) {
            throw err;
        }
        return metricSeries;
    }

    /**
     * Runs the same checks as getSensorSample but without a sensor lookup, and also requires
     * application stats to be enabled for the session. processID is then matched against the
     * series ids returned by queryCounts.
     */
    @Override
    public MetricSeries getApplicationSample(int processID,
            long fromTimestamp, long toTimestamp, int subsampling)
            throws ErrorBase {
        MetricSeries metricSeries = null;
        ErrorBase err = null;

        // Make sure profiling is running.
        if (ProfilingManager.getInstance().getProfileData().getState() != SessionState.PROFILING) {
            err = new ErrorBase(ErrorCode.FAIL_NOT_PROFILING);
        } else {
            // Make sure the information is being saved.
            if (StorageManager.getCallbacks().getStorageType() == StorageType.NONE) {
                err = new ErrorBase(ErrorCode.FAIL_NOT_SAVING);
            } else {
                // Throw an error otherwise.
                if (fromTimestamp < 0 || toTimestamp < 0
                        || toTimestamp < fromTimestamp) {
                    err = new ErrorBase(ErrorCode.FAIL_INVALID_TIME_RANGE);
                } else if (subsampling < 1) {
                    err = new ErrorBase(ErrorCode.FAIL_INVALID_SUBSAMPLING_INTERVAL);
                } else {
                    // Check to see if we are profiling applications.
                    if (!ProfilingManager.getInstance().getProfileData().isShowAppStats()) {
                        err = new ErrorBase(ErrorCode.FAIL_NOT_PROFILING_APPLICATIONS);
                    } else {
                        List<MetricSeries> series = (List<MetricSeries>)
                                StorageManager.getCallbacks()
                                        .queryCounts(fromTimestamp,
                                                toTimestamp,
                                                subsampling);
                        // queryCounts gives null until the application statistics table exists.
                        for (MetricSeries thisSeries : series != null ? series : new ArrayList<MetricSeries>()) {
                            if (thisSeries.getSeriesId() == processID) {
                                metricSeries = thisSeries;
                                break;
                            }
                        }
                        // No matching series, including the case where queryCounts gave null, ends
                        // in an InvalidApplicationException that carries processID.
                        if (metricSeries == null) {
                            err = new InvalidApplicationException(ErrorCode.FAIL_INVALID_APPLICATION_UID, processID);
                        }
                    }
                }
            }
        }
        if (err != null) {
            throw err;
        }
        return metricSeries;
    }

    /**
     * Ids come from the data point sensors stored in preferences, the same store that setSensors
     * writes to.
     */
    @Override
    public int[] getSensorIds() throws ErrorBase {
        int[] sensors =
                AppPreferences.getInstance().getDataPointIds(service);
        return sensors;
    }

    @Override
    public ArrayList getSensorList() {
        return SensorManager.getInstance().getSensorList(service);
    }

    @Override
    public File getCapabilitiesFile() throws ErrorBase {
        return AppPreferences.getInstance().getCapabilitiesFile(service);
    }

    /**
     * Requires profiling with application stats enabled.
     */
    @Override
    public ArrayList getApplicationStats() throws ErrorBase {
        // Make sure profiling is running.
        if (ProfilingManager.getInstance().getProfileData().getState() != SessionState.PROFILING) {
            throw new ErrorBase(ErrorCode.FAIL_NOT_PROFILING);
        }
        // Check to see if we are profiling applications.
        if (!ProfilingManager.getInstance().getProfileData().isShowAppStats()) {
            throw new ErrorBase(ErrorCode.FAIL_NOT_PROFILING_APPLICATIONS);
        }
        // Return all of the stats.
        AppStatsCache cache = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();
        // The read lock is held only while the cached collection is copied into a new list, so
        // callers get a snapshot they can iterate without the lock; a null collection gives a null
        // result.
        cache.lockRead();
        // Copy all data over to an array list (because we must unlock).
        Collection coll = cache.getLock();
        ArrayList array = null;
        if (coll != null) {
            array = new ArrayList(coll);
        }
        cache.unlockRead();
        return array;
    }

    @Override
    public ArrayList getWakelockStats() throws ErrorBase {
        // Make sure profiling is running.
        if (ProfilingManager.getInstance().getProfileData().getState() != SessionState.PROFILING) {
            throw new ErrorBase(ErrorCode.FAIL_NOT_PROFILING);
        }
        // Check to see if we are profiling wakelocks.
        if (!SensorManager.getInstance().getEnabledSensors().containsKey(service.getResources().getInteger(R.integer.sensor_wakelocks))) {
            throw new ErrorBase(ErrorCode.FAIL_NOT_PROFILING_WAKELOCKS);
        }
        // Return all the wakelock stats.
        return StorageManager.getCallbacks().getBufferStore().getComponentInfos();
    }

    @Override
    public ArrayList getWifilockStats() throws ErrorBase {
        // Make sure profiling is running.
        if (ProfilingManager.getInstance().getProfileData().getState() != SessionState.PROFILING) {
            throw new ErrorBase(ErrorCode.FAIL_NOT_PROFILING);
        }
        // Check to see if we are profiling wifilocks.
        if (!SensorManager.getInstance().getEnabledSensors().containsKey(service.getResources().getInteger(R.integer.sensor_wifilocks))) {
            throw new ErrorBase(ErrorCode.FAIL_NOT_PROFILING_WIFILOCKS);
        }
        // Return all the wifilock stats.
        return StorageManager.getCallbacks().getBufferStore().getPackageInfos();
    }
}
