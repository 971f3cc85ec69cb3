/*
 * Runs a profiling session. start() takes a map of sensors keyed by id, seeds each state sensor
 * with its current value and subscribes to the broadcasts, phone-state and GPS callbacks that
 * update it. It then starts a scanner thread, a queue-draining thread and, when app stats are
 * shown, a polling thread; those threads and the listener classes reach back into this object's
 * package-visible sensors map, intervals, charging flag and task queue. updateProcesses and
 * sampleProcesses maintain per-app and per-process stat monitors. stop() requires both worker
 * threads to be running; it unregisters listeners, releases sensors, stops the threads and clears
 * the session state.
 */
package com.sysalix.trepn.collection;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseIntArray;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.ChangeTrackedSampler;
import com.sysalix.trepn.battery.GpuSampler;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.UidStatsMonitor;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.cpu.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class SensorMonitor {
    public static SensorMonitor getInstance() {
        return ManagerHolder.manager;
    }

    final static String TAG = SensorMonitor.class.getSimpleName();

    private Context context;

    private ActiveSensorScanner controlThread;
    private QueueDrainer executionThread;
    private PollingTask loggingThread;

    private LocationManager locationManager;
    private TelephonyManager telephonyManager;

    /**
     * Sampling period in milliseconds; start() replaces it with the requested interval.
     */
    int sampleInterval = 100; //10 HZ in integer styles
    /**
     * Floor for setSampleInterval; start() raises it to the start interval.
     */
    private int minSampleInterval = 1; // 1 ms at its fastest

    /**
     * Sensors of the current session keyed by integer id. This is the map passed to start()
     * itself, not a copy, so reset() empties the caller's map too.
     */
    ConcurrentHashMap sensors;
    /**
     * Reporting period in milliseconds; setReportInterval ignores values below minReportInterval.
     */
    int reportInterval = 1000;
    private int minReportInterval = 1 * 1000;
    /**
     * -1 means not yet computed; getStartTime fills it on its first call.
     */
    private long startTime = -1;

    /**
     * App monitors keyed by uid. The map also serves as the lock shared by updateProcesses and
     * sampleProcesses.
     */
    private ConcurrentHashMap processes = new ConcurrentHashMap();
    /**
     * Monitors for numeric /proc entries not owned by a running app, keyed by pid. The whole map
     * is replaced on each level-4 update.
     */
    private ConcurrentHashMap otherProcesses = new ConcurrentHashMap();

    final GatheringPool powerMonitor = new GatheringPool(1);

    /**
     * Work queue drained by QueueDrainer. Its type is fixed at construction, so a later change of
     * sensor level does not switch between FIFO and priority order.
     */
    private final Queue taskQueue;

    /**
     * One receiver instance serves all broadcast actions gathered in registerSensors.
     */
    private BroadcastReceiver sensorReceiver = new SensorStateReceiver(this);
    private PhoneStateListener phoneStateListener = new DataStateListener(this);
    private final GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);

    /**
     * Charging flag from the last battery broadcast. SensorStateReceiver reads and writes it to
     * detect a switch from charging to not charging; start() clears it.
     */
    boolean charging;

    /**
     * At sensor level 4 or above the queue orders tasks by priority, so anything added must be mutually
     * comparable. Otherwise tasks run in FIFO order.
     */
    SensorMonitor() {
        if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
            taskQueue = new PriorityBlockingQueue();
        } else {
            taskQueue = new LinkedBlockingQueue();
        }
    }

    /**
     * Builds one IntentFilter from the actions each sensor needs, seeds each state sensor with its
     * current reading, and registers sensorReceiver once at the end. Telephony and GPS sensors use
     * their own listeners, and their managers are kept so unregisterListeners can detach them.
     */
    private void registerSensors(Context context) {
        IntentFilter filter = new IntentFilter();
        for (AbstractSensor sensor : (Collection<AbstractSensor>) sensors.values()) {
            // state sensors: record the current value and listen for changes
            if (sensor.supportsDelta()) {
                ChangeTrackedSampler deltaReader = (ChangeTrackedSampler) sensor;
                int id = deltaReader.getId();
                int state = 0;
                if (id == context.getResources().getInteger(R.integer.sensor_data_state)) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneStateListener,
                            PhoneStateListener.LISTEN_DATA_ACTIVITY
                                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                    // The real data state comes later from DataStateListener callbacks, so the
                    // sensor starts at the invalid state.
                    state = getContext().getResources().getInteger(R.integer.state_data_invalid);
                } else if (id == context.getResources().getInteger(R.integer.sensor_wifi_state)) {
                    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    state = wifiManager.getWifiState();
                } else if (id == context.getResources().getInteger(R.integer.sensor_wifi_rssi_level)) {
                    filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
                    final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    state = wifiInfo.getRssi();
                } else if (id == context.getResources().getInteger(R.integer.sensor_application_state)) {
                    filter.addAction(context.getResources().getString(R.string.action_update_application_state));
                    // No current value can be read here, so application state starts at 0 until an
                    // update broadcast arrives.
                    state = 0;
                } else if (id == context.getResources().getInteger(R.integer.sensor_screen_state)) {
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    filter.addAction(Intent.ACTION_SCREEN_ON);
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (powerManager.isScreenOn()) {
                        state = context.getResources().getInteger(R.integer.state_screen_on);
                    } else {
                        state = context.getResources().getInteger(R.integer.state_screen_off);
                    }
                } else if (id == context.getResources().getInteger(R.integer.sensor_percent_battery_remaining)) {
                    // Passing a null receiver returns the last sticky battery broadcast without
                    // registering anything. A null result leaves state at 0.
                    Intent batteryStatus = context.registerReceiver(null,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryStatus != null) {
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        // The level is scaled to a whole percent and truncated: level 45 of scale
                        // 100 gives 45, and level 1 of scale 3 gives 33.
                        state = (int) (100 * ((float) level) / ((float) scale));
                    }
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                } else if (id == context.getResources().getInteger(R.integer.sensor_battery_status)) {
                    Intent batteryStatus = context.registerReceiver(null,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryStatus != null) {
                        state = getChargingStatus(context, batteryStatus);
                    }
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                } else if (id == context.getResources().getInteger(R.integer.sensor_battery_temperature)) {
                    Intent batteryStatus = context.registerReceiver(null,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    if (batteryStatus != null) {
                        // -10000 is the value used when the broadcast lacks a temperature extra.
                        state = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -10000);
                    }
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                } else if (id == context.getResources().getInteger(R.integer.sensor_bluetooth_state)) {
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        // The adapter states map to 0 off, 1 turning on, 2 on and 3 turning off.
                        // SensorStateReceiver uses the same mapping, so both must change together.
                        switch (mBluetoothAdapter.getState()) {
                            case BluetoothAdapter.STATE_ON:
                                state = 2;
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                state = 0;
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                state = 1;
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                state = 3;
                                break;
                            default:
                                state = 0;
                                break;
                        }
                    } else {
                        if (TrepnLog.isDebugLogging()) {
                            TrepnLog.logDebugFormatted(TAG,
                                    "Error retrieving BluetoothAdapter.");
                        }
                        state = 0;
                    }
                } else if (id == context.getResources().getInteger(R.integer.sensor_gps_state)) {
                    //No filter action to be added here, this listening is handled differently
                    locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
                    // Starts as unknown, or as stopped when the GPS provider is disabled. The
                    // status listener is added either way, so later changes reach
                    // GpsStatusListener.
                    state = context.getResources().getInteger(R.integer.state_gps_unknown);
                    if (locationManager != null) {
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            state = context.getResources().getInteger(R.integer.state_gps_stopped);
                        }
                        locationManager.addGpsStatusListener(gpsStatusListener);
                    } else {
                        if (TrepnLog.isDebugLogging()) {
                            TrepnLog.logDebugFormatted(TAG,
                                    "Error retrieving LocationManager.");
                        }
                    }
                }
                // A state sensor whose id matches none of the branches above is seeded with 0.
                deltaReader.setValue(state);
            } else if (sensor.isGpuAvailable()) {
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                ((GpuSampler) sensor).setEnabled(powerManager.isScreenOn());
            }
        }
        // Registered whether or not any action was added; unregisterListeners unregisters it
        // unconditionally.
        context.registerReceiver(sensorReceiver, filter);
    }

    private void stopSensors(final Context context) {
        // Listeners are detached before sensors are released, so no new broadcast or phone
        // callback arrives for a released sensor.
        unregisterListeners(context);
        for (Sensor sensor : (Collection<Sensor>) sensors.values()) {
            sensor.release();
        }
    }

    private void unregisterListeners(final Context context) {
        context.unregisterReceiver(sensorReceiver);
        // These managers are non-null only if registerSensors attached the matching listener.
        // Nulling them keeps a second call from detaching twice.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager = null;
        }
    }

    private void reset() {
        // sensors is cleared, not nulled, so getSensors and isSensorEnabled keep working after
        // stop: they return an empty collection and false.
        startTime = -1;
        sensors.clear();
        processes.clear();
        otherProcesses.clear();
        powerMonitor.clear();
        taskQueue.clear();

        // Nulling the threads makes the lazy getters build fresh instances next time.
        controlThread = null;
        executionThread = null;
    }

    /**
     * Lazily creates a scanner if none exists, so stop() can query isRunning even before start().
     */
    private ActiveSensorScanner getControlThread() {
        if (controlThread == null) {
            controlThread = new ActiveSensorScanner(this);
        }
        return controlThread;
    }

    private QueueDrainer getExecutionThread() {
        if (executionThread == null) {
            executionThread = new QueueDrainer(this);
        }
        return executionThread;
    }

    /**
     * Lazily created. When app stats were off at start(), stop() gets an instance here only so it
     * can call stop on it.
     */
    private PollingTask getLoggingThread() {
        if (loggingThread == null) {
            loggingThread = new PollingTask(this, getContext());
        }
        return loggingThread;
    }

    /**
     * Returned without copying; updateProcesses adds SensorTasks through it.
     */
    final Queue getTaskQueue() {
        return taskQueue;
    }

    //<Methods that Access Individual Telemetrics>
    public int getChargingStatus(Context context, Intent batteryChanged) {
        int ret = -1;
        if (batteryChanged.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            int status = batteryChanged.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            int failure = context.getResources().getInteger(R.integer.battery_status_not_charging);
            int usbCharge = batteryChanged.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            boolean isUSBCharging = usbCharge == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isACCharging = usbCharge == BatteryManager.BATTERY_PLUGGED_AC;
            boolean isWirelessCharging = false;
            // BATTERY_PLUGGED_WIRELESS exists only from API 17, so older devices never report
            // wireless charging here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isWirelessCharging = usbCharge == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            }
            //This lets us sort the disparate possible charging configurations
            if (isUSBCharging) {
                ret = context.getResources().getInteger(R.integer.battery_status_usb_charging);
            } else if (isACCharging) {
                ret = context.getResources().getInteger(R.integer.battery_status_ac_charging);
            } else if (isWirelessCharging) {
                ret = context.getResources().getInteger(R.integer.battery_status_wireless_charging);
            } else if (isCharging) {
                ret = context.getResources().getInteger(R.integer.battery_status_charging);
            } else {
                ret = failure;
            }
        }
        return ret;
    }

    //</Methods that Access Individual Telemetrics>

    public boolean isSensorEnabled(int id) {
        boolean isEnabled = false;
        if (sensors != null) {
            if (id == -3) {
                isEnabled = ProfilingManager.getInstance().getProfileData().isShowAppStats();
            } else {
                Sensor sensor = (Sensor) sensors.get(id);
                if (sensor != null) {
                    isEnabled = !sensor.isDisabled();
                }
            }
        }
        return isEnabled;
    }

    public boolean stop(final Context context) {
        boolean stopped = false;
        // Nothing is torn down unless both the scanner and the queue drainer report running;
        // otherwise stop returns false after a debug log.
        if (!getControlThread().isRunning()) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Attempting to stop control thread, but control thread is not running.");
            }
        } else if (!getExecutionThread().isRunning()) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Attempting to stop execution thread, but execution thread is not running.");
            }
        } else {
            // Order matters: detach listeners and release sensors first, then stop the threads,
            // then clear state.
            stopSensors(context);

            getControlThread().stop();
            getExecutionThread().stop();
            getLoggingThread().stop();

            // reset all
            reset();

            stopped = true;
        }
        return stopped;
    }

    /**
     * Returns false without changing anything when sensorList is null. Otherwise sensors are
     * registered and seeded before any worker thread starts, so the threads begin with seeded
     * state sensors.
     */
    public boolean start(final Context context, int interval,
                           ConcurrentHashMap sensorList) {
        boolean started = false;

        if (sensorList == null) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG, "Could not start logging. The list of sensors to profile is null.");
            }
        } else {
            sensors = sensorList;
            this.context = context;
            charging = false;
            // -1 makes the first getStartTime call of this session compute a new start time.
            startTime = -1;
            // Setting the minimum equal to the start interval means setSampleInterval() can
            // afterwards only keep or lengthen it. The report interval floor is 2000 ms at sensor
            // level 4 or above and 1000 ms otherwise.
            sampleInterval = interval;
            minSampleInterval = interval;
            if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
                reportInterval = 2000;
                minReportInterval = 2000;
            } else {
                reportInterval = 1000;
                minReportInterval = 1 * 1000;
            }
            registerSensors(context);

            // New thread objects are created here rather than through the lazy getters, replacing
            // any left from earlier.
            controlThread = new ActiveSensorScanner(this);
            new Thread(controlThread).start();

            executionThread = new QueueDrainer(this);
            new Thread(executionThread).start();

            // The polling thread is optional; stop() still calls getLoggingThread(), which creates
            // one if needed.
            if (ProfilingManager.getInstance().getProfileData().isShowAppStats()) {
                loggingThread = new PollingTask(this, context);
                new Thread(loggingThread).start();
            }

            started = true;
        }

        return started;
    }

    /**
     * Before start() this returns an empty list. Afterwards it returns a live view of the map's
     * values, which becomes empty after stop().
     */
    public Collection getSensors() {
        if (sensors == null) {
            return new ArrayList();
        }

        return sensors.values();
    }

    /**
     * Values below minSampleInterval are ignored silently: after start with interval 100,
     * setSampleInterval(50) keeps 100, while 200 is accepted.
     */
    public synchronized void setSampleInterval(int sampleInterval) {
        if (sampleInterval >= minSampleInterval) {
            this.sampleInterval = sampleInterval;
        }
    }

    // Queues up work on the executer threads
    public void updateProcesses(Context context) {
        // Keeps one UidStatsMonitor per app uid, reused until invalid, and records each of its
        // pids. At sensor level 4 or above it also tracks every other numeric /proc entry and queues a
        // SensorTask for each.
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        SparseIntArray safeProcesses = new SparseIntArray();
        ConcurrentHashMap newOthers = new ConcurrentHashMap();

        synchronized (processes) {
            // An app uid can own several processes. They share one monitor, and each pid is added
            // to it on every pass.
            for (final ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                int uid = info.uid;
                int pid = info.pid;
                UidStatsMonitor psm = (UidStatsMonitor) processes.get(uid);
                // first add the sensors associated with whatever data is in the active procesess
                if (psm == null || psm.isInvalid()) {
                    String name = "";
                    // Only the first package of the process is used, both for the name and for the
                    // self check.
                    String packageName = info.pkgList[0];
                    String fileCpuStat = context.getString(R.string.cpu_file);
                    String taskFileTemplate = context.getString(R.string.process_file_template);

                    // This app's processes are skipped whenever no valid monitor exists for their
                    // uid, so none is created for it.
                    if (packageName.equals("com.sysalix.trepn")) {
                        //Don't track this app's own processes.
                        continue;
                    }

                    // If the label lookup fails, the name stays empty.
                    try {
                        //Get app name instead of package name
                        name = (String) pm.getApplicationLabel(
                                pm.getApplicationInfo(packageName, 0));
                    } catch (final PackageManager.NameNotFoundException e) {
                        // Silently catch exception
                    }

                    psm = new UidStatsMonitor(uid, MetricType.APPLICATION, name, uid, pid,
                            packageName, fileCpuStat, taskFileTemplate);
                }
                psm.addEntry(pid);
                processes.put(uid, psm);
                if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
                    // Records app pids so the /proc scan below can leave them out.
                    safeProcesses.put(pid, uid);
                }
            }

            // track the processes in /proc that are not Android applications
            if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
                File procDir = new File("/proc");
                File[] files = procDir.listFiles();
                for (File proc : files) {
                    try {
                        int pid = Integer.parseInt(proc.getName());

                        // SparseIntArray returns 0 for a missing key, so a pid not recorded above
                        // reads as 0 and is treated as a non-app process.
                        if (safeProcesses.get(pid) == 0) {
                            // A monitor already held for a pid is reused across passes; only new
                            // pids get a fresh one, named by TrepnUtils.getProcessName.
                            UidStatsMonitor nonAndroidProcs = (UidStatsMonitor) otherProcesses.get(pid);
                            if (nonAndroidProcs == null) {
                                String name = TrepnUtils.getProcessName(pid);
                                String fileCpuStat = context.getString(R.string.cpu_file);
                                String taskFileTemplate = String.format(
                                        context.getString(R.string.process_file_template), pid);
                                nonAndroidProcs = new UidStatsMonitor(pid, MetricType.APPLICATION, name, pid, pid,
                                        "process", fileCpuStat, taskFileTemplate);
                            }
                            // Collected into newOthers, so pids that vanished from /proc drop out
                            // when the map is swapped below.
                            newOthers.put(pid, nonAndroidProcs);
                        }
                    } catch (final NumberFormatException e) {
                        // Try the next pid.
                    }
                }
            }

            if (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
                if (newOthers != null) {
                    for (UidStatsMonitor sensor : (Collection<UidStatsMonitor>) newOthers.values()) {
                        // Each pass queues one SensorTask per non-app process. These tasks go into
                        // the priority queue only if the sensor level was also 4 or above at
                        // construction.
                        this.getTaskQueue().add(new SensorTask(sensor));
                    }
                }
                // replace the entire set of 'other' processes
                otherProcesses = newOthers;
            }
        }
    }

    public long getStartTime() {
        // Computed once per session as the current wall-clock time plus ProfilingManager's start
        // time. It stays cached until start() or reset() sets it back to -1.
        if (startTime == -1) {
            startTime = System.currentTimeMillis() + ProfilingManager.getInstance()
                    .getStartTime();
        }
        return startTime;
    }

    /**
     * Ignores values below the floor: at sensor level 4 or above, setReportInterval(1500) leaves
     * the 2000 ms set by start().
     */
    public synchronized void setReportInterval(int reportInterval) {
        if (reportInterval >= minReportInterval) {
            this.reportInterval = reportInterval;
        }
    }

    /**
     * Updates the process maps, then samples each app monitor twice with a pause of about 10 ms
     * between. An interrupt just shortens the pause.
     */
    public void refresh(Context context) {
        updateProcesses(context);
        sampleProcesses();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Do nothing.
        }
        sampleProcesses();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Holds the processes lock so sampling cannot interleave with updateProcesses rebuilding
     * monitors. Only app monitors are sampled here, not the /proc ones.
     */
    public void sampleProcesses() {
        synchronized (processes) {
            for (UidStatsMonitor psm : (Collection<UidStatsMonitor>) processes.values()) {
                psm.sample();
            }
        }
    }

    public int getSampleInterval() {
        return sampleInterval;
    }

}
