/*
 * Android foreground service that owns the profiling session's lifecycle. startProfiling checks
 * the session state and pending power and media errors, beginProfiling reads preferences, picks
 * storage and starts sensor collection, and stopProfiling tears that down again. Session state
 * lives in the ProfilingManager's ProfileSession: PROFILING and SAVING block both new starts and
 * exports, while an ANALYZING session is shut down and reset before either. exportData hands CSV
 * export to a background ExportTask whose future cancelExport can interrupt. Main-thread-only work
 * (sensor monitor start, overlays) is posted through a handler when the caller is on another
 * thread.
 */
package com.sysalix.trepn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.sysalix.trepn.collection.SensorCollectionManager;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.control.TrepnControllerImpl;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.CpuPlatform;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.CsvExporter;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;
import com.sysalix.trepn.notification.NotificationHelper;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TrepnService extends Service {
	/**
	 * Log tag shared with ExportTask, which logs under the service's class name.
	 */
	static final String TAG = TrepnService.class.getSimpleName();
	/**
	 * Set in onCreate and returned by both getInstance and getContext, so both give null before
	 * the service has been created.
	 */
	private static TrepnService instance = null;
	/**
	 * Returned from onBind for every intent; bound clients reach this service through
	 * ServiceBinder.getService.
	 */
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Created along with the service, which Android constructs on the main thread, so posted
	 * runnables run on the main looper; used for sensor monitor start and overlay start and
	 * removal.
	 */
	private final Handler handler = new Handler();
	/**
	 * Partial and screen-dim locks held during profiling when the preference asks for them; both
	 * are null until acquireWakeLocks runs and again after releaseWakeLocks.
	 */
	private PowerManager.WakeLock profilingWakeLock;
	private PowerManager.WakeLock screenDimWakeLock;
	/**
	 * True between onCreate and onDestroy; reported by isRunning.
	 */
	private boolean running = false;
	/**
	 * Pending result of the last export submitted by exportData; cancelExport interrupts it and
	 * clears the field.
	 */
	private Future exportFuture;

	public static TrepnService getInstance() {
		return instance;
	}

	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Published before the singletons below initialize, so getInstance and getContext already
		// return this service while they run.
		instance = this;

		// First start by refreshing all of the sensor information for the specific platform.
		AppPreferences.getInstance().refreshSensors();
		AppPreferences.getInstance().loadSensorsFromXml(this);
		
		// Re-initialize all preference state.
		AppPreferences.getInstance().connectToDaemon();
        // The controller attached here and the receivers registered next are detached and
        // unregistered again in onDestroy.
        TrepnControllerImpl.getInstance().attach(this);
        ErrorDialogManager.getInstance().registerBatteryReceiver(this);
        ErrorDialogManager.getInstance().registerMediaReceiver(this);
        // Puts the service in the foreground with the helper's notification; onDestroy cancels the
        // notification and calls stopForeground(true).
        startForeground(43278493, NotificationHelper.getInstance().buildNotification(this));
		running = true;
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Stop profiling if necessary.
		stopProfiling();
        // Profiling is stopped first, so sensor listeners, logging and overlays are shut down
        // before the controller is detached.
        TrepnControllerImpl.getInstance().detach(this);
		// Needed here as well because stopProfiling only releases the wake locks when the session
		// was actually PROFILING.
		releaseWakeLocks();
		TrepnUtils.deleteStateFile();
        ErrorDialogManager.getInstance().unregisterBatteryReceiver(this);
        ErrorDialogManager.getInstance().unregisterMediaReceiver(this);
        NotificationHelper.getInstance().cancelNotification(this);
        stopForeground(true);
		running = false;
	}

	/**
	 * Creates fresh partial and screen-dim wake locks tagged from string resources and holds both
	 * with no timeout until releaseWakeLocks.
	 */
	private void acquireWakeLocks() {
		// Before attempting to acquire wake locks release them so we don't
		// over-acquire.
		if (profilingWakeLock != null && profilingWakeLock.isHeld()) {
			profilingWakeLock.release();
		}
		if (screenDimWakeLock != null && screenDimWakeLock.isHeld()) {
			screenDimWakeLock.release();
		}

		final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		profilingWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				this.getResources().getString(R.string.trepn_partial_wakelock));
		screenDimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				this.getResources().getString(R.string.trepn_screen_dim_wakelock));

		if (profilingWakeLock != null) {
			// Not reference counted, so the single release() in releaseWakeLocks frees each lock
			// even if acquire ran more than once.
			profilingWakeLock.setReferenceCounted(false);
			profilingWakeLock.acquire();
		}

		if (screenDimWakeLock != null) {
			screenDimWakeLock.setReferenceCounted(false);
			screenDimWakeLock.acquire();
		}
	}

	/**
	 * Releases whichever lock is still held, then nulls both fields so the next acquireWakeLocks
	 * creates new lock objects.
	 */
	private void releaseWakeLocks() {
		// Before attempting to release wake locks check if they are held.
		if (profilingWakeLock != null && profilingWakeLock.isHeld()) {
			profilingWakeLock.release();
		}
		profilingWakeLock = null;
		if (screenDimWakeLock != null && screenDimWakeLock.isHeld()) {
			screenDimWakeLock.release();
		}
		screenDimWakeLock = null;
	}	
	
	/**
	 * Starts profiling
	 * 
	 */
	public ErrorCode startProfiling(final String filename, boolean allowCharger, final OverlayPreset preset) {
		final ProfileSession data = ProfilingManager.getInstance().getProfileData();
		// This starting value is what the call returns when the session is already PROFILING,
		// since that case skips every other branch.
		ErrorCode error_code = ErrorCode.FAIL_ALREADY_PROFILING;
		if (!(data.getState() == SessionState.PROFILING)) {
			// Advanced mode is switched on before the state and error checks below, so it stays on
			// even when the start is then refused.
			if (preset == OverlayPreset.ADVANCED) {
				AppPreferences.getInstance().setAdvancedMode(this, true);
			}
			// A session left in ANALYZING is shut down and reset so a fresh one can start; SAVING
			// means a save or export is running, and the start is refused with FAIL_INVALID_STATE.
			if (data.getState() == SessionState.ANALYZING) {
				StorageManager.getCallbacks().shutdown();
				ProfilingManager.getInstance().reset();
			}
			// The service is busy, so return.
			else if (data.getState() == SessionState.SAVING) {
				TrepnLog.logDebugFormatted(TAG, "The Service is busy saving to DB or exporting to CSV.");
				return ErrorCode.FAIL_INVALID_STATE;
			}
			// A missing SD card only blocks database storage mode, and a charger only blocks the
			// start when some sensor is in use and allowCharger is false.
			final Set<PowerEvent> errors = ErrorDialogManager.getInstance().getPendingErrors();

			// Only the first failing check is reported. When allowCharger is true, profiling may
			// start with a charger connected.
			if (errors.contains(PowerEvent.MEDIA_UNMOUNTED) && AppPreferences.getInstance().isDatabaseStorage(this)) {
				error_code = ErrorCode.FAIL_NO_SDCARD_IN_DB_MODE;
			} else if (!allowCharger && (errors.contains(PowerEvent.AC_CHARGER_CONNECTED)
					|| errors.contains(PowerEvent.USB_CHARGER_CONNECTED) || errors.contains(PowerEvent.BATTERY_CHARGING))
					&& AppPreferences.getInstance().isAnySensorInUse(this)) {
				error_code = ErrorCode.FAIL_POWER_ADAPTER_PLUGGED_IN;
			} else if (!SensorManager.getInstance().hasDataPointsSelected(this)) {
				error_code = ErrorCode.FAIL_NO_DATA_POINTS_SELECTED;
			} else {
				// Must be set before beginProfiling, where hasDatabaseName forces DATABASE storage
				// whatever the storage preference says.
				ProfilingManager.getInstance().getProfileData().setDatabaseName(filename);
				error_code = beginProfiling();
				// The main activity is brought forward even when beginProfiling returned an error
				// code.
				UiEventBus.getCallbacks().notifyCallbacks(
						new UiEvent(UiEventType.SHOW_MAIN_ACTIVITY));
			}
		}

		return error_code;
	}

	public void exportData(final String filename, final String csv_filename) {
		final ProfileSession data = ProfilingManager.getInstance().getProfileData();
		// Nothing happens without a session; export is refused while SAVING or PROFILING, and an
		// ANALYZING session is marked SAVING, shut down and reset before the export starts.
		if (data != null) {
			// The service is busy, so return.
			if (data.getState() == SessionState.SAVING) {
				TrepnLog.logDebugFormatted(TAG, "The Service is busy saving to DB or exporting to CSV.");
				return;
			}

			// The service is profiling, so return.
			else if (data.getState() == SessionState.PROFILING) {
				return;
			}

			else if (data.getState() == SessionState.ANALYZING) {
				ProfilingManager.getInstance().getProfileData().setState(SessionState.SAVING);
				StorageManager.getCallbacks().shutdown();
				ProfilingManager.getInstance().reset();
				UiEventBus.getCallbacks().notifyCallbacks(
						new UiEvent(UiEventType.SHOW_MAIN_ACTIVITY));
			}

			// Each export gets its own single-thread executor, and the Future is kept so
			// cancelExport can interrupt it; ExportTask itself sets the session back to
			// NOT_RUNNING when it finishes.
			final ExecutorService executor = Executors.newSingleThreadExecutor();
			exportFuture = executor.submit(new ExportTask(this, filename, csv_filename));
		}
	}

	/**
	 * Opens a saved database read-only and reports whether it opened; it returns false for an
	 * empty name, a file that is missing, not a regular file or unreadable, or any SQLite or
	 * runtime error while opening.
	 */
	boolean loadDatabase(final Context context, final String filename) {
		boolean isValid = false;

		// Bail if the filename is empty.
		if (TrepnUtils.isNullOrEmpty(filename) == false) {

            // Ensure the specified filename ends with an appropriate DB file suffix.
            String filenameLocal = filename;
            // A name without the DB suffix gets it appended, so "run1" becomes "run1" plus the
            // suffix, while a name already ending with it is used unchanged.
            if (!filenameLocal.endsWith(context.getResources().getString(R.string.db_suffix)))
            {
                filenameLocal += context.getResources().getString(R.string.db_suffix);
            }

			// The full path is external storage, then the Trepn database directory, then the
			// suffixed name.
			String external_storage_path = TrepnUtils.getExternalStoragePath();
	        String db_dir = getResources().getString(R.string.database_trepn_directory);
			
			// Get the file object from the specified file path.
			final File db = new File(external_storage_path + File.separator +  db_dir + File.separator + filenameLocal);


			// Ensure the file is not null, exists, is a file, and is readable.
			if ((db != null) && db.exists() && db.isFile() && db.canRead()) {

				// Storage is switched to DATABASE before opening, and only the bare file name, not
				// the full path, is passed to openDatabase.
				try {
					// Set the storage type to database.
					StorageManager.getCallbacks().setStorageType(StorageType.DATABASE);
					// Start a new session
					isValid = StorageManager.getCallbacks().openDatabase(db.getName(), AccessMode.READ);

				} catch (final SQLiteDiskIOException e) {
					// Loading failed; isValid stays false.
				} catch (final SQLiteException e) {
					// Loading failed; isValid stays false.
				} catch (final RuntimeException e) {
					// Loading failed; isValid stays false.
				}
			}
		}

		return isValid;
	}

	/**
	 * Called by ExportTask only after loadDatabase succeeded; the CSV lands in the parent
	 * directory of the snapshot's database file.
	 */
	void exportCsv(final Context context, final String filename, final String csv_filename) {
		final ProfileSession data = StorageManager.getCallbacks().getSnapshot();
		String local_csv_filename;
		// With no CSV name, one is derived from the database name by swapping the DB suffix for
		// the CSV suffix, or by appending the CSV suffix; a given name only gets the CSV suffix
		// appended if it lacks one.
		if (TrepnUtils.isNullOrEmpty(csv_filename)) {
			if (filename.endsWith(context.getResources().getString(R.string.db_suffix))) {
				local_csv_filename = filename.replace(context.getResources().getString(R.string.db_suffix), context.getResources().getString(R.string.csv_suffix));
	
			}
			else {
				local_csv_filename = filename + context.getResources().getString(R.string.csv_suffix);
			}
		} else {
			local_csv_filename = csv_filename;
			if (!local_csv_filename.endsWith(context.getResources().getString(R.string.csv_suffix))) {
				local_csv_filename += context.getResources().getString(R.string.csv_suffix);
			}
		}
		
		// A name that fails isValidFileName is skipped quietly: nothing is written and the caller
		// gets no error.
		if (TrepnUtils.isValidFileName(local_csv_filename)) {
			CsvExporter.saveToFile(data.getDatabaseFile().getParent()+ File.separator + local_csv_filename);
		}
	}
	
	/**
	 * Begins operation (logging sensor data).
	 */
	public ErrorCode beginProfiling() {
		final ProfileSession session = ProfilingManager.getInstance().getProfileData();
		// Guards against PROFILING and SAVING and requires the sensor listener to register, then
		// applies preferences, picks storage and starts collection; it returns SUCCESS once those
		// steps have run, even if the collection manager did not start logging.
		ErrorCode error_code = ErrorCode.FAIL_UNKNOWN_ERROR;

		if (session.getState() == SessionState.PROFILING) {
			TrepnLog.logDebugFormatted(TAG, "Service already profiling.");
			error_code = ErrorCode.FAIL_ALREADY_PROFILING;
		} else if (session.getState() == SessionState.SAVING) {
			TrepnLog.logDebugFormatted(TAG, "The Service is busy saving to DB or exporting to CSV.");
			error_code = ErrorCode.FAIL_INVALID_STATE;
		} else if (!ProfilingManager.getInstance().registerSensorListener()) {
			TrepnLog.logError(TAG, "Data Manager could not register callback to sensor manager. Trepn will not be able to collect data.");
			error_code = ErrorCode.FAIL_UNKNOWN_ERROR;
		} else {
			// Ensure the data points are properly setup.
			final SharedPreferences dp_preferences = this.getSharedPreferences(this.getResources()
					.getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
			// Every value stored in the saved data-points preferences file is passed to the sensor
			// manager as the selected set.
			final Collection<?> dataPoints = dp_preferences.getAll().values();
			SensorManager.getInstance().setDataPoints(this, dataPoints);

			// Start time and time zone are stamped before storage is chosen and the session is
			// started.
			session.setTimestamp(System.currentTimeMillis());
			session.setTimeZoneId(TimeZone.getDefault().getID());
			
			final SharedPreferences general_preferences = PreferenceManager.getDefaultSharedPreferences(this);

			boolean show_raw_current = general_preferences.getBoolean(
					getResources().getString(
							R.string.preferences_saved_general_show_raw_current), false);
			SensorManager.getInstance().setShowRawCurrent(show_raw_current);
			
			String temperature_units = general_preferences.getString(
					getResources().getString(
							R.string.preferences_saved_general_temperature_units), getResources()
							.getString(R.string.preferences_temperature_units_default));
			// Fahrenheit is set only when the stored unit string equals the Fahrenheit resource;
			// any other value, including the default, sets it false.
			SensorManager.getInstance().setFahrenheit(
					temperature_units.equals(getResources().getString(
							R.string.preferences_temperature_units_fahrenheit)));

			String storage = general_preferences.getString(getResources().getString(
					R.string.preferences_saved_general_storage), getResources().getString(
					R.string.preferences_storage_database));
			
			// A database name passed in through startProfiling forces DATABASE even when the
			// preference says memory or none; a preference matching none of the three strings
			// leaves the storage type as it was.
			if ((storage.equals(getResources().getString(R.string.preferences_storage_database)))
					|| (session.hasDatabaseName())) {
				StorageManager.getCallbacks().setStorageType(StorageType.DATABASE);
			} else if (storage.equals(getResources().getString(R.string.preferences_storage_memory))) {
				StorageManager.getCallbacks().setStorageType(StorageType.MEMORY);
			} else if (storage.equals(getResources().getString(R.string.preferences_storage_none))) {
				StorageManager.getCallbacks().setStorageType(StorageType.NONE);
			}

			// Start a new session
			StorageManager.getCallbacks().startSession(AccessMode.READ_WRITE);

			// The keep-data flag follows whether an EPM sensor is present.
			session.setKeepData(AppPreferences.getInstance().hasEpmSensor());

			// The default comes from AppPreferences, and this value also decides whether
			// baselining runs below.
			final boolean showDeltas = general_preferences.getBoolean(getResources().getString(
					R.string.preferences_saved_general_show_deltas), AppPreferences
					.getInstance().shouldShowDeltas(this));
			session.setShowDeltas(showDeltas);

			final boolean showAppStats = general_preferences.getBoolean(
					getResources().getString(R.string.preferences_saved_general_show_app_stats),
					getResources()
							.getBoolean(R.bool.preferences_general_default_show_app_stats));
			session.setShowAppStats(showAppStats);

			// Verify whether or not the device supports reporting average cpu
			// frequency.
			if (CpuPlatform.getInstance().hasCpuFreqStats()) {
				final boolean averageFrequency = general_preferences.getBoolean(getResources().getString(
						R.string.preferences_saved_general_average_frequency), getResources()
						.getBoolean(R.bool.preferences_general_default_average_frequency));
				session.setAverageFrequency(averageFrequency);
			} else {
				// Without CPU frequency stats the stored preference is ignored and the resource
				// default is used.
				session.setAverageFrequency(getResources().getBoolean(
						R.bool.preferences_general_default_average_frequency));
			}

			// Wake locks are taken only when this preference, or its resource default, is true;
			// stopProfiling releases them.
			final boolean acquire_wake_locks = general_preferences.getBoolean(getResources()
					.getString(R.string.preferences_saved_general_acquire_profiling_wakelock),
					getResources().getBoolean(
							R.bool.preferences_general_default_acquire_profiling_wakelock));

			// Acquire the profiling wake locks if required.
			if (acquire_wake_locks) {
				acquireWakeLocks();
			}

			// Retrieve the baseline interval and convert to ms.
			final long baseline_interval = 1000L
					* general_preferences
							.getInt(getResources().getString(
									R.string.preferences_saved_general_baselining_interval),
									getResources()
											.getInteger(
													R.integer.preferences_general_default_baselining_interval));
			// The interval preference is in seconds, so a stored 5 becomes 5000 ms. Baselining
			// runs when deltas are shown and the sensors need a baseline, or when a baseline
			// already exists; otherwise the session goes straight to RUNNING with its end time set
			// to now.
			if ((showDeltas && SensorManager.getInstance().needsBaselining(this)) || SensorManager.getInstance().hasBaseline(this)) {
				ProfilingManager.getInstance().startRecording(baseline_interval);
				session.applyState(SessionState.PROFILING, SessionAction.BASELINING);
			} else {
				session.setEndTime(System.currentTimeMillis());
				session.applyState(SessionState.PROFILING, SessionAction.RUNNING);
			}

			session.setPreset(SensorManager.getInstance().getOverlayPreset(this));
			session.setAppInfo(AppPreferences.getInstance().getGeneralSettings().getApplicationInfo(this));
			
			// Retrieve the specified profiling interval.
			final int profiling_interval = general_preferences.getInt(getResources().getString(
					R.string.preferences_saved_general_profiling_interval),
					getResources().getInteger(
							R.integer.preferences_general_default_profiling_interval));
			final ConcurrentHashMap loggingSensors = SensorManager.getInstance().getLoggingSensors();
	        // If the collection manager does not start logging, that is only logged, and the start
	        // still reports SUCCESS.
	        if (SensorCollectionManager.getInstance().startLogging(this, profiling_interval, loggingSensors))
	        {
	            if (TrepnLog.isSimulated())
                    TrepnLog.logDebugFormatted(TAG, "Connected to profiler daemon.");
	        }
	        else
	        {
                if (TrepnLog.isSimulated())
                    TrepnLog.logError(TAG, "Passive Collection Manager did not start logging.");
	        }
	        
			// The SensorMonitor must be started on the Main thread.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				final ConcurrentHashMap collectionSensors = SensorManager.getInstance().getCollectionSensors();
				SensorMonitor.getInstance().start(this, profiling_interval, collectionSensors);
			} else {
				handler.post(new StartLoggingTask(this, profiling_interval));
			}

			// Overlays must be issued from the Main thread.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				OverlayManager.getInstance().start(this);
			} else {
				handler.post(new ShowOverlayTask(this));
			}

			TrepnLog.logInfoFormatted(getResources().getString(R.string.logcat_started_profiling));
			StorageManager.getCallbacks().trimBuffer(1);
			
			error_code = ErrorCode.SUCCESS;
		}

		return error_code;
	}

	/**
	 * Stops operation.
	 */
	public boolean stopProfiling() {
		// Returns true only when the session was PROFILING; in any other state it does nothing and
		// returns false.
		boolean success = false;

		if (!(ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING)) {
			if (TrepnLog.isSimulated()) {
				TrepnLog.logDebugFormatted(TAG, "Stop profiling called when not profiling.");
			}
		} else {
			// The state goes to NOT_RUNNING first, so any later call returns false without
			// repeating the teardown.
			ProfilingManager.getInstance().getProfileData().setState(SessionState.NOT_RUNNING);
			// Failures to unregister the listener or stop logging are only logged and do not
			// change the result.
			if (!ProfilingManager.getInstance().unregisterSensorListener()) {
				if (TrepnLog.isSimulated()) {
					TrepnLog.logError(TAG, "Data Manager could not unregister callback to sensor manager.");
				}
			}
	        if (SensorCollectionManager.getInstance().stopLogging(this))
            {
                if (TrepnLog.isSimulated())
                    TrepnLog.logDebugFormatted(TAG, "Passive Collection Manager Stopped Logging.");
            }
            else
            {
                if (TrepnLog.isSimulated())
                    TrepnLog.logError(TAG, "Passive Collection Manager did not stop logging.");
            }
			// Overlay removal that follows is posted to the handler rather than run inline, even
			// when this runs on the main thread.
			SensorMonitor.getInstance().stop(this);
			// Make sure any created overlays are removed.
			handler.post(new HideOverlayTask(this));
			// Restore overlays to the enabled state.
			AppPreferences.getInstance().getCpuManager().setEnabled(true);

			releaseWakeLocks();

			success = true;

			TrepnLog.logInfoFormatted(getResources().getString(R.string.logcat_stopped_profiling));

			// Storage tasks are stopped only after sensors, logging and overlays have been shut
			// down.
			StorageManager.getCallbacks().stopTasks();
			StorageManager.getCallbacks().trimBuffer(2);
		}

		return success;
	}

	public boolean stopProfilingAndShowMain() {
		boolean success = false;
		
		// Stopping, cancelling any export and bringing the main activity forward all happen only
		// while PROFILING; otherwise the method returns false.
		if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
			success = stopProfiling();
			//Make sure to cancel any export in progress
			cancelExport();
			//This notification will cause the main UI to come to the front.
			UiEventBus.getCallbacks().notifyCallbacks(
					new UiEvent(UiEventType.SHOW_MAIN_ACTIVITY));
		}
		return success;
	}

	public void cancelExport() {
		// cancel(true) interrupts the export thread if it is running; the storage reset at the end
		// runs even when no export is pending.
		if (exportFuture != null) {
			exportFuture.cancel(true);
			// Flush off any queued tasks.
			StorageManager.getCallbacks().flush();
			exportFuture = null;
		}
		StorageManager.getCallbacks().reset();
	}
	
	/**
	 * Returns the same static instance as getInstance, typed as a Context; it is null before
	 * onCreate.
	 */
	public static Context getContext() {
		return instance;
	}

	public boolean isRunning() {
		return running;
	}
}
