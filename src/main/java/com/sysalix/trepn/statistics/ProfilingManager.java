/*
 * Central state of a profiling session: it owns the statistics cache, the stats holder, the
 * session and device models, and two listeners that feed sensor responses and storage query
 * results into the cache. getInstance always returns the instance held by ManagerHolder, and its
 * constructor runs reset. startRecording opens a warm-up phase in which SensorResponseListener
 * only records pending stats. Once the warm-up time has passed, that listener calls
 * beginProfiling, which switches the session to PROFILING. The fetchRange methods ask storage for
 * a time window, and the results arrive later through the storage listener, while the enabled and
 * liveMode flags decide whether new points reach the cache and scroll the window.
 */
package com.sysalix.trepn.statistics;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.battery.CounterMonitor;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.cpu.CpuPlatform;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.HashMap;

/**
 * Consumes incoming sensor responses and storage results and makes them
 *  accessible to the user interface.
 *
 *  Storage results arrive asynchronously; they are stored in the statistics
 *   cache and a refresh event is posted to the user interface.
 *
 *  Sensor responses are passed on to the statistics cache, storage and overlays.
 */
public class ProfilingManager {

    static final String TAG = ProfilingManager.class.getSimpleName();

    /**
     * The warm-up length. SensorResponseListener calls beginProfiling once more than this much
     * time has passed since lastUpdate.
     */
    long startTime;

    /**
     * The wall-clock time of the last startRecording call, which is where the warm-up starts.
     */
    long lastUpdate;

    /**
     * True from startRecording until beginProfiling. While it is set, persistent sensor values go
     * only to pending stats and non-persistent events are dropped.
     */
    boolean started;

    /**
     * Not touched by reset, so its entries outlive a session.
     */
    private final HashMap activityMap = new HashMap();

    /**
     * Cleared by pauseUpdates. While it is false, new points skip the statistics cache and do not
     * scroll the time window.
     */
    private boolean enabled;

    /**
     * True while the viewed window reaches the latest known timestamp, so that new samples scroll
     * the window forward.
     */
    private boolean liveMode = true;

    /**
     * The rate last passed to the three-argument fetchRange, which is handed to every new trace
     * point. reset puts it back to 1.
     */
    private long sampleRate = 1;

    private DeviceInfo deviceInfo;

    private ProfileSession profileData;

    private StatisticsCache statistics;

    private StatsHolder statsHolder;

    private SensorResponseListener sensorListener;

    private StorageResponseListener storageListener;

    private RefreshThread refreshThread;

    /**
     * reset runs here, so constructing the manager already touches the service context, the sensor
     * manager and the storage callbacks.
     */
    ProfilingManager() {
        this.reset();
    }

    public static ProfilingManager getInstance() {
        return ManagerHolder.instance;
    }

    /**
     * Posts an IntervalUpdater to the main thread. When the service has no context, the request is
     * dropped without notice.
     */
    public void scheduleUpdate(int i) {
        Context context = TrepnService.getContext();
        if (context != null) {
            Handler uiHandler = new Handler(context.getMainLooper());
            uiHandler.post(new IntervalUpdater(this, i));
        }
    }

    /**
     * time is the warm-up length that SensorResponseListener checks. After startRecording(3000),
     * the first persistent response that arrives more than 3000 after this call triggers
     * beginProfiling.
     */
    public void startRecording(long time) {
        this.startTime = time;
        this.lastUpdate = System.currentTimeMillis();
        this.getProfileData().setStartTime(time);
        this.getProfileData().setDuration(System.currentTimeMillis());
        this.started = true;
    }

    public void setDeviceInfo(final DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setProfileData(final ProfileSession profileData) {
        this.profileData = profileData;
    }

    /**
     * Updates the time axis and the value range of the metric for a new data point.
     */
    public void processDataPoint(final TimedEvent usageSample, MetricType inType) {
        // The bounds are read before the updates below, so both checks compare the sample against
        // the bounds as they were before it.
        final long max = MetricType.TIME.getDefaultMax();
        final long min = MetricType.TIME.getDefaultMin();

        // Only a session in the PROFILING state moves the TIME timestamp marker.
        if (this.getProfileData().getState() == SessionState.PROFILING) {
            MetricType.TIME.setTimestamp(usageSample.getTimestamp());
        }

        if (usageSample.getTimestamp() > max) {
            MetricType.TIME.setDefaultMax(usageSample.getTimestamp());
        }

        if (usageSample.getTimestamp() < min) {
            MetricType.TIME.setDefaultMin(usageSample.getTimestamp());
        }

        // Inside the current window a timestamp never exceeds the window's max, so only live mode
        // can scroll here, and a paused manager never scrolls.
        if (isUpdating() && ((usageSample.getTimestamp() >= MetricType.TIME.getCurrentMin() && usageSample.getTimestamp() <= MetricType.TIME.getCurrentMax()) || isLiveMode())) {
            if (usageSample.getTimestamp() > MetricType.TIME.getCurrentMax()) {
                // The window keeps its width and ends at the new sample. With a range of 60000 and
                // a sample at 61000, it becomes 1000 to 61000.
                final long defaultRange = usageSample.getTimestamp() - MetricType.TIME.getCurrentRange();
                MetricType.TIME.setCurrentRange(defaultRange, usageSample.getTimestamp());
            }
        }

        // Here the metric's value range only grows. A display value larger in magnitude than the
        // default max is rounded to significant digits and becomes both the current and the
        // default max.
        if (Math.abs(usageSample.getDisplayValue()) > Math.abs(inType.getDefaultMax())) {
            final long result = TrepnUtils.roundToSignificant((long)usageSample.getDisplayValue());

            MetricType.fromId(inType.getId()).setCurrentMax(result);
            MetricType.fromId(inType.getId()).setDefaultMax(result);
        }
    }

    public void setStatsHolder(final StatsHolder statsHolder) {
        this.statsHolder = statsHolder;
    }

    public void setLiveMode(final boolean liveMode) {
        this.liveMode = liveMode;
    }

    /**
     * Does nothing and returns false unless start is strictly before end. Otherwise it returns
     * whether storage accepted the transaction.
     */
    public boolean fetchRange(final long startTimestamp, final long endTimestamp) {
        boolean ret = false;
        if (startTimestamp < endTimestamp) {
            this.getStorageListener().register();
            ret = StorageManager.getCallbacks().beginTransaction();
            this.updateTimeRange(startTimestamp, endTimestamp);
        }

        return ret;
    }

    /**
     * Requests the range from storage, extended by its own length on both sides.
     */
    public boolean fetchRange(final long startTimestamp, final long endTimestamp, final long sampleRate) {
        boolean ret = false;
        if (startTimestamp < endTimestamp) {
            final long diff = endTimestamp - startTimestamp;
            this.getStorageListener().register();
            // For a view of 1000 to 3000, diff is 2000, so storage is asked for -1000 to 5000
            // while the view range stays 1000 to 3000.
            ret = StorageManager.getCallbacks().scheduleRange(startTimestamp - diff, endTimestamp + diff, sampleRate);
            this.updateTimeRange(startTimestamp, endTimestamp);
            // Stored so that later live trace points use the same rate as the fetched data.
            this.sampleRate = sampleRate;
        }

        return ret;
    }

    /**
     * Resets the caches, the time range, the listeners and the flags to their
     * initial state and resets the application state sensor if it supports it.
     */
    public void reset() {
        // Caches and stats are emptied in place, and then the TIME axis goes back to its initial
        // state with a window of 0 to 60000.
        this.getStatisticsCache().clear();
        this.getStatsHolder().resetAll();

        MetricType.resetToInitial();
        MetricType.TIME.setCurrentRange(0, 60000);

        final Context context = TrepnService.getContext();
        if (context != null) {
            final SensorManager sm = SensorManager.getInstance();
            // The application state sensor is looked up by a resource id. The cast below requires
            // that a sensor reporting supportsReset is a CounterMonitor.
            final Sensor s = sm.getSensor(context.getResources().getInteger(R.integer.sensor_application_state));

            if (s != null && s.supportsReset()) {
                ((CounterMonitor) s).resetTasks();
            }
        }

        this.getStorageListener().unregister();
        // The short circuit skips unregister when no listener exists yet, as during construction.
        // The result records whether the old listener had been registered.
        final boolean sensorWasRegistered = this.sensorListener != null && this.sensorListener.unregister();

        // The new listener is registered only if the old one was, so reset keeps the sensor
        // subscription state as it was.
        this.sensorListener = new SensorResponseListener(this);
        if (sensorWasRegistered) {
            this.sensorListener.register();
        }
        this.storageListener = new StorageResponseListener(this);

        // registerForUpdates runs only after the first registration has succeeded.
        if (this.getStorageListener().register()) {
            this.getStorageListener().registerForUpdates();
        }

        this.liveMode = true;
        this.enabled = true;
        this.sampleRate = 1;
        this.started = false;
        this.startTime = 0;

        // Cleared so that the lazy getters build a fresh session and device description on their
        // next use.
        this.profileData = null;
        this.deviceInfo = null;
    }

    public void updateTimeRange(final long startTimestamp, final long endTimestamp) {
        MetricType.TIME.setCurrentRange(startTimestamp, endTimestamp);
        // Live mode turns on exactly when the window end reaches or passes the latest known
        // timestamp, and it turns off when an older window is viewed.
        this.setLiveMode(endTimestamp >= MetricType.TIME.getDefaultMax());
    }

    /**
     * Computes how many stored samples are merged into one point for the given range.
     */
    public long computeSampleCount(long startTimestamp, long endTimestamp) {
        long ms = 1000;
        long samplePeriod = 100;

        // Clamping to the known data keeps a window wider than the data from inflating the count.
        if (startTimestamp < MetricType.TIME.getDefaultMin()) {
            startTimestamp = MetricType.TIME.getDefaultMin();
        }

        if (endTimestamp > MetricType.TIME.getDefaultMax()) {
            endTimestamp = MetricType.TIME.getDefaultMax();
        }
        
        // Outside profiling the period stays at 100. The floor of 1 keeps the divisor above zero
        // when the monitor reports zero or a negative interval.
        if (this.getProfileData().getState() == SessionState.PROFILING) {
            samplePeriod = SensorMonitor.getInstance().getSampleInterval();

            if (samplePeriod < 1) {
                samplePeriod = 1;
            }
        }

        final long sampleRate = this.getProfileData().getDataPointCount();
        final long timeDiff = endTimestamp - startTimestamp;
        if (sampleRate > 0) {
            // This uses integer division, so 10 data points give 100. Example: for a window of 0
            // to 60000 while profiling with an interval of 100 and 10 data points, the count is
            // 60000 / (100 * 100) = 6, and it is never below 1.
            ms = 1000 / sampleRate;
        }

        return Math.max((timeDiff / (samplePeriod * ms)), 1);
    }

    public boolean registerSensorListener() {
        return this.getSensorListener().register();
    }

    public void fetchRangeAuto(final long startTimestamp, final long endTimestamp) {
        // An equal start and end passes this check, but fetchRange then does nothing.
        if (startTimestamp <= endTimestamp) {
            final long sampleRate = this.computeSampleCount(startTimestamp, endTimestamp);
            this.fetchRange(startTimestamp, endTimestamp, sampleRate);
        }
    }

    public boolean unregisterSensorListener() {
        return this.getSensorListener().unregister();
    }

    public ProfileSession getProfileData() {
        // Never returns null. After reset, the first call creates an empty session.
        if (this.profileData == null) {
            this.profileData = new ProfileSession();
        }

        return this.profileData;
    }

    public DeviceInfo getDeviceInfo() {
        // Built once from the platform build fields, the CPU platform name, the core count and the
        // total memory, and kept until reset.
        if (this.deviceInfo == null) {
            this.deviceInfo = new DeviceInfo(Build.MANUFACTURER, Build.MODEL, CpuPlatform.getInstance().getPlatformName(), Build.VERSION.RELEASE, TrepnUtils.countCpuCores(), TrepnUtils.getMemTotal());
        }

        return this.deviceInfo;
    }

    public StatisticsCache getStatisticsCache() {
        // reset clears this cache rather than replacing it, so references held elsewhere stay
        // valid.
        if (this.statistics == null) {
            this.statistics = new StatisticsCache();
        }

        return this.statistics;
    }

    public StatsHolder getStatsHolder() {
        if (this.statsHolder == null) {
            this.statsHolder = new StatsHolder();
        }

        return this.statsHolder;
    }

    public SensorResponseListener getSensorListener() {
        // Created here for callers that run before reset has set it. reset itself always replaces
        // the instance.
        if (this.sensorListener == null) {
            this.sensorListener = new SensorResponseListener(this);
        }

        return this.sensorListener;
    }

    public StorageResponseListener getStorageListener() {
        if (this.storageListener == null) {
            this.storageListener = new StorageResponseListener(this);
        }

        return this.storageListener;
    }

    public void startRefreshThread() {
        // Only one refresh thread is started, and a second call while one exists does nothing.
        if (this.refreshThread == null) {
            this.refreshThread = new RefreshThread(this);

            final Thread t = new Thread(this.refreshThread);
            t.start();
        }
    }

    public void stopRefreshThread() {
        if (this.refreshThread != null) {
            // stop only clears a flag, so the thread can still post one more refresh before it
            // ends.
            this.refreshThread.stop();
            this.refreshThread = null;
        }
    }

    public long getSampleRate() {
        return this.sampleRate;
    }

    public boolean isLiveMode() {
        return this.liveMode;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Stops new points from scrolling the window and from reaching the statistics cache. Storage
     * and overlays still receive them.
     */
    public void pauseUpdates() {
        this.enabled = false;
    }

    public void resumeUpdates() {
        this.enabled = true;
    }

    public boolean isUpdating() {
        return this.enabled;
    }

    /**
     * The end time stamped here is the reference for the session uptime that
     * SensorResponseListener computes. Clearing started ends the warm-up.
     */
    public void beginProfiling() {
        this.getProfileData().setEndTime(System.currentTimeMillis());
        this.getProfileData().applyState(SessionState.PROFILING, SessionAction.RUNNING);
        this.started = false;
    }

    /**
     * Returns the map itself, so any changes callers make are seen here.
     */
    public HashMap getActivityMap() {
        return this.activityMap;
    }
}
