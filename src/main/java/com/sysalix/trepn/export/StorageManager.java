/*
 * Routes samples to a lazily created command store (database or memory, chosen by storage type)
 * and to a buffer sink, and answers read queries against the command store. addPoint queues a
 * buffer insert on the pending-read deque that CleanupTask drains. It then either queues a store
 * insert on the pending-write deque that FlushTask drains or, when there is no store, records the
 * point directly in the statistics. scheduleRange and beginTransaction hand FlushTask one range
 * query or transaction through fields guarded by the pending-writes monitor. A session runs
 * startSession, then addPoint calls, then shutdown or reset.
 */
package com.sysalix.trepn.export;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.database.DatabaseHelper;
import com.sysalix.trepn.series.DataStore;
import com.sysalix.trepn.sink.RecordSink;
import com.sysalix.trepn.export.task.InsertTask;
import com.sysalix.trepn.export.task.QueryDatalinesTask;
import com.sysalix.trepn.export.task.QueryTask;
import com.sysalix.trepn.export.task.Task;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.battery.UidStatsMonitor;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SampleCounters;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.callback.CallbackRegistry;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StorageManager extends CallbackRegistry {

    private static final String TAG = StorageManager.class.getSimpleName();

    /**
     * Stays NONE until setStorageType is called, and resolveStore switches it back to NONE when
     * store creation fails; while it is NONE, most query methods return null.
     */
    private StorageType storageType = StorageType.NONE;

    /* Storage types */
    private CommandStore store;
    /**
     * Created on first use by getBufferStore and written alongside the command store; startSession
     * opens it whatever the storage type.
     */
    private RecordSink   bufferStore;
    private DataStore    memoryStore;
    /**
     * openDatabase and createDatabaseStore both set databaseStore, while memoryStore is set only
     * by createMemoryStore; reset clears neither of them.
     */
    private DatabaseHelper databaseStore;

    /* Runnable tasks for storage */
    private FlushTask                      flushTask;
    private CleanupTask                    cleanupTask;
    /**
     * FlushTask reads and clears transaction and rangeTask under the pending-writes monitor. Each
     * field holds at most one task, so scheduling again before FlushTask picks one up replaces the
     * earlier task.
     */
    QueryDatalinesTask                     transaction;
    QueryTask rangeTask;

    /**
     * Pairs stopTasks with the end of FlushTask.run: the waiter holds the lock when it stops the
     * task and releases it only inside await.
     */
    final Lock lock      = new ReentrantLock();
    final Condition stopped = lock.newCondition();

    /* Tasks for the current store and for the buffer store */
    private LinkedBlockingDeque<Task> pendingWrites;
    private LinkedBlockingDeque<Task> pendingReads;

    /**
     * Package-private, so code outside this package reaches the one instance only through
     * getCallbacks().
     */
    StorageManager() { }

    public static StorageManager getCallbacks() {
        return InstanceHolder.INSTANCE;
    }

    private void setStore(CommandStore store) {
        this.store = store;
    }

    /**
     * Lazily creates the store for the current storage type.
     * Falls back to NONE when the store cannot be created.
     *
     * @return Command Storage
     */
    final synchronized CommandStore resolveStore() {

        // Creation is tried only while store is null, so an existing store, including one set by
        // openDatabase, is returned as it is. A failed creation sets the type to NONE so later
        // calls stop retrying, and synchronization lets only one thread create the store.
        if (storageType != StorageType.NONE && store == null) {
            switch(storageType) {
            case DATABASE:
                store = createDatabaseStore();
                if (null == store)
                    storageType = StorageType.NONE;
                break;
            case MEMORY:
                store = createMemoryStore();
                if (null == store)
                    storageType = StorageType.NONE;
                break;
            default:
                break;
            }
        }
        // Example: with DATABASE selected and external storage not writable, createDatabaseStore
        // returns null, storageType becomes NONE and this returns null.
        return store;
    }

    /**
     * reset() sets these deques to null, so the next getter call starts an empty deque and any
     * task still queued beforehand is dropped.
     */
    final LinkedBlockingDeque<Task> getPendingWrites() {
        if (null == pendingWrites)
            pendingWrites = new LinkedBlockingDeque<Task>();
        return pendingWrites;
    }

    final LinkedBlockingDeque<Task> getPendingReads() {
        if (null == pendingReads)
            pendingReads = new LinkedBlockingDeque<Task>();
        return pendingReads;
    }

    public DatabaseHelper createDatabase(Context context, String databaseName) {
        return new DatabaseHelper(context, databaseName);
    }

    /**
     * Queries points of the current store in a range.
     */
    public List<?> queryPoints(long sessionId, long a, int h) {
        // A null result means storage is off or no store could be created; otherwise the store's
        // result is passed back as it is.
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        return this.resolveStore().queryRange(sessionId, a, h);
    }

    /**
     * Passes the given value to the buffered store (Sink).
     *
     * @param maxEntries
     */
    public void trimBuffer(int maxEntries) {
        // The count is handed to the sink's reportCode; this method itself removes nothing.
        this.getBufferStore().reportCode(maxEntries);
    }

    /**
     * Adds a summary to the current store.
     *
     * @param summary
     */
    public void addSummary(DeviceInfo summary) {
        // Writes go to the command store first and then to the sink. With storage off or no store,
        // neither receives the summary, so the buffer gets it only when a command store exists.
        if (summary != null && this.storageType != StorageType.NONE &&
                this.resolveStore() != null) {
            this.resolveStore().saveDeviceInfo(summary);
            this.getBufferStore().saveDeviceInfo(summary);
        }
    }

    /**
     * Adds a snapshot to the current store.
     *
     * @param snapshot
     */
    public void addSnapshot(ProfileSession snapshot) {
        // Same rule as addSummary: the sink receives the snapshot only alongside an existing
        // command store.
        if (null != snapshot && this.storageType != StorageType.NONE &&
                this.resolveStore() != null) {
            this.resolveStore().saveMetadata(snapshot);
            this.getBufferStore().saveMetadata(snapshot);
        }
    }

    /**
     * Adds the statistics of a snapshot to the current store.
     *
     * @param snapshot
     * @param status
     */
    public void addSnapshotRecord(ProfileSession snapshot,
                        StatsHolder status) {
        // Only the stats holder is null-checked, and the snapshot is passed to
        // saveTuneupKitStatistics as given. The sink receives the plain statistics but not the
        // tune-up statistics.
        if (null != status && this.storageType != StorageType.NONE &&
                this.resolveStore() != null) {
            this.resolveStore().saveStatistics(status);
            this.resolveStore().saveTuneupKitStatistics(snapshot, status);
            this.getBufferStore().saveStatistics(status);
        }
    }

    /**
     * Starts the running session
     */
    public void startSession(AccessMode mode) {
        // With storage off, no flush thread starts; addPoint then records points through
        // storePoint instead of the pending-write deque.
        if (storageType != StorageType.NONE) {
            if (this.resolveStore() != null)
                this.resolveStore().open(mode);

            this.startFlushThread();
        }

        // The buffer sink and the cleanup thread start in every case, so buffered inserts are
        // drained even when storage is off.
        this.getBufferStore().open(mode);
        new Thread(this.getCleanupTask()).start();
    }

    /**
     * Sets the storage type for metrics and closes
     * the current store.
     *
     * @param storageType
     */
    public void setStorageType(StorageType storageType) {
        // The type is set before the old store is closed and dropped, so the next resolveStore
        // call creates a store of the new type.
        this.storageType = storageType;
        if (this.store != null) {
            this.store.close();
            this.store = null;
        }
    }

    /**
     * Schedules the specified range query.
     *
     * @param a
     * @param b
     * @param h
     */
    public boolean scheduleRange(long a, long b, long h) {
        // A reversed range returns false. Every other case returns true, whether or not a task was
        // posted.
        if (a > b)
            return false;
        else if ((this.storageType != StorageType.NONE) ||
                this.resolveStore() != null)
            synchronized (this.getPendingWrites()) {
                this.rangeTask = new QueryTask(resolveStore(), a, b, h);
            }
        return true;
    }

    /**
     * Inserts point into the storage.
     *
     * @param sensor
     * @param entry
     */
    public boolean addPoint(Sensor sensor, TimedEvent entry) {
        // A null sensor or entry is rejected before anything is queued, so the buffer and the
        // store receive the same points.
        if (null == sensor) {
            if (TrepnLog.isMetricsEnabled())
                TrepnLog.logDebugFormatted(TAG, "Attempting to " +
                        "add point with null sensor to storage.");
            return false;
        }
        else if (null == entry) {
            if (TrepnLog.isMetricsEnabled())
                TrepnLog.logDebugFormatted(TAG, "Attemping to " +
                        "add null point to storage.");
            return false;
        }

        // Every accepted point is queued for the buffer sink; only the step below depends on
        // whether a command store exists.
        this.getPendingReads().add(new InsertTask(getBufferStore(),
                sensor, entry));
        // Without a store, the point is recorded on the caller's thread; with one, an insert is
        // queued for FlushTask to run on its own thread.
        if (this.storageType == StorageType.NONE || resolveStore() == null)
            this.storePoint(sensor, entry);
        else
            this.getPendingWrites().add(new InsertTask(resolveStore(),
                    sensor, entry));
        return true;

    }

    /**
     * Copies the data of the current store into
     * the given store.
     *
     * @param store
     */
    public boolean mergeInto(CommandStore store) {
        // The current store is the source and the given store is the target; false is returned if
        // either is null.
        return this.copyStoreData(this.resolveStore(), store);
    }

    /**
     * Copies all data from one store to another.
     * The target store is closed afterwards.
     *
     * @param from
     * @param to
     */
    public boolean copyStoreData(CommandStore from, CommandStore to) {
        if (null == from || null == to)
            return false;

        // A store is opened only if it is not already open, with the source read-only and the
        // target writable; the source is left open afterwards.
        if (!from.isOpen())
            from.open(AccessMode.READ);
        if (!to.isOpen())
            to.open(AccessMode.READ_WRITE);

        // Sections are copied in turn, and the chain stops at the first save that returns false.
        // The target is closed in every outcome, but only a full copy returns true. Example: if
        // saveWakelockLines fails, the sensor lines, application statistics and state lines are
        // already written and the later sections are skipped.
        if (!to.saveSensorLines(from.getSensorLines()))
            to.close();
        else if (!to.saveApplicationStatistics(from.getApplicationStatistics()))
            to.close();
        else if (!to.saveApplicationStateLines(from.getApplicationStateLines()))
            to.close();
        else if (!to.saveWakelockLines(from.getWakelockLines()))
            to.close();
        else if (!to.saveWifilockLines(from.getWifilockLines()))
            to.close();
        else if (!to.saveMetadata(from.loadMetadata()))
            to.close();
        else if (!to.saveDeviceInfo(from.loadDeviceInfo()))
            to.close();
        else if (!to.saveStatistics(from.loadStatistics()))
            to.close();
        else if (!to.saveTuneupKitStatistics(from.loadMetadata(), from.loadStatistics()))
            to.close();
        else {
            to.close();
            return true;
        }
        return false;
    }

    /**
     * Opens an existing session database under the external storage directory and makes it the
     * command store only if it has the metadata table; without a context nothing is opened and
     * false is returned.
     */
    public boolean openDatabase(String sessionId, AccessMode mode) {
        Context context = null;
        if (TrepnService.getContext() == null)
            return false;
        else
            context = TrepnService.getContext();

        String extdir = TrepnUtils.getExternalStoragePath();
        String dbdir = context.getResources().getString(R.string.database_trepn_directory);
        databaseStore = new DatabaseHelper(context,
                TrepnUtils.joinWithDelimiter(File.separator, extdir, dbdir, sessionId));
        // The database is opened before the table check; if the metadata table is missing, it is
        // closed again and the current store stays as it was.
        databaseStore.open(mode);

        boolean exists = databaseStore.tableExists(new String[]{context.getString(
                R.string.database_table_metadata)});
        if (!exists) {
            databaseStore.close();
            return false;
        }

        setStore(databaseStore);
        return true;
    }

    /**
     * Queries application statistics of the current
     * store in a range.
     *
     * @param a
     * @param h
     */
    public List<?> queryCounts(long id, long a, int h) {
        // Same null rule as queryPoints: queryCounts reads application statistics and
        // queryAverages reads sensor lines, each passing the id and range arguments straight
        // through.
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        return this.resolveStore().getApplicationStatisticsInRange(id, a, h);
    }

    public List<?> queryAverages(long id, long a, long h) {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        return this.resolveStore().getSensorLinesInRange(id, a, h);
    }

    /**
     * Stops any background tasks running for the store.
     */
    public void stopTasks() {

        // The lock is taken before stop(), so FlushTask cannot reach its signal until await
        // releases the lock. The isRunning check skips the wait when the task has already stopped,
        // since no further signal would arrive.
        if (this.flushTask != null &&
                this.flushTask.isRunning()) {
            this.lock.lock();
            this.flushTask.stop();
            try {
                this.stopped.await();
            } catch (InterruptedException ex) {
                // Interrupted while waiting; continue stopping.
            }
            finally {
                this.lock.unlock();
            }
            // Cleared so that the next startFlushThread builds a new task, because a stopped task
            // would exit at once.
            this.flushTask = null;
        }

        if (this.cleanupTask != null &&
                this.cleanupTask.isRunning())
            this.cleanupTask.stop();
        // A stopped CleanupTask cannot run again; the next session creates a new one.
        this.cleanupTask = null;
    }

    /**
     * Records a point directly in the statistics.
     *
     * @param sensor
     * @param entry
     */
    public boolean storePoint(Sensor sensor, TimedEvent entry) {

        if (sensor == null || entry == null)
            return false;

        // System-wide entries are cast to UsageSample and update the summary stats only for an
        // available per-process sensor. Such a sensor must be an AbstractSensor and a
        // UidStatsMonitor, or the casts throw. This branch returns true even when nothing was
        // recorded.
        if (entry.isSystemWide()) {
            UsageSample usage = (UsageSample) entry;
            if (sensor.isPerProcess() &&
                    ((AbstractSensor) sensor).isAvailable()) {
                UidStatsMonitor uidsensor = (UidStatsMonitor) sensor;
                ProfilingManager.getInstance().getStatsHolder()
                    .getSummaryStats().update(uidsensor.getDescriptor(), usage);
            }
        } else if (sensor.getMetricType() == MetricType.APPLICATION_STATE) {
            // Application-state points are not recorded in the statistics.
            return false;
        } else {

            // When an event task is current, the point is also added to that task's stats, which
            // are created if needed.
            if (ProfilingManager.getInstance().getStatsHolder().
                    getEventStats().getCurrent() != null) {

                TaskInfo task = ProfilingManager.getInstance().getStatsHolder()
                        .getEventStats().getCurrent();
                ProfilingManager.getInstance().getStatsHolder().getEventStats()
                        .getOrCreate(task).recordEvent(sensor, entry);
            }

            StatsHolder stats = ProfilingManager.getInstance().getStatsHolder();
            // Counters are updated before recordEvent, so on a sensor's first sample
            // updateCounters still sees no statistics and can take the initial values.
            this.updateCounters(stats, sensor, entry.getDisplayValue());
            return stats.getSensorStats().recordEvent(sensor, entry);
        }
        return true;
    }

    /**
     * Keeps the session's tune-up counters by sensor id, in the units the samples are stored in:
     * maxima and peaks, the processor minimum, initial values from the sensor's first sample (before
     * it has statistics) and the last screen brightness.
     */
    private void updateCounters(StatsHolder stats, Sensor sensor, int value) {
        // Sensor ids come from integer resources, so nothing is updated without a context.
        Context context = TrepnService.getContext();
        if (context == null)
            return;
        SampleCounters counters = stats.getTimeStats();
        int id = sensor.getSensorId();
        boolean first = !stats.getSensorStats().hasStatistics(id);
        // Each sample matches at most one id in this chain; any other sensor leaves the counters
        // unchanged.
        if (id == context.getResources().getInteger(R.integer.sensor_cpu_overall_load)) {
            counters.setCpuLoadMax(Math.max(counters.getCpuLoadMax(), value));
        } else if (id == context.getResources().getInteger(R.integer.sensor_gpu_load)) {
            counters.setGpuLoadMax(Math.max(counters.getGpuLoadMax(), value));
        } else if (id == context.getResources().getInteger(R.integer.sensor_battery)) {
            counters.setPowerPeak(Math.max(counters.getPowerPeak(), value));
        } else if (id == context.getResources().getInteger(R.integer.sensor_thermal_main)) {
            counters.setProcessorTempPeak(Math.max(counters.getProcessorTempPeak(), value));
            // Taking the first sample outright keeps the minimum independent of the counter's
            // earlier value. Example: samples 45, 40 and 50 give minimums of 45, 40 and 40, and
            // the initial value stays 45.
            counters.setProcessorTempMin(first ? value : Math.min(counters.getProcessorTempMin(), value));
            if (first)
                counters.setProcessorTempInitial(value);
        } else if (id == context.getResources().getInteger(R.integer.sensor_screen_brightness)) {
            counters.setScreenBrightnessLast(value);
        } else if (id == context.getResources().getInteger(R.integer.sensor_battery_status)) {
            if (first)
                counters.setBatteryStatusInitial(value);
        } else if (id == context.getResources().getInteger(R.integer.sensor_percent_battery_remaining)) {
            if (first)
                counters.setBatteryLevelInitial(value);
        } else if (id == context.getResources().getInteger(R.integer.sensor_memory_usage)) {
            counters.setSystemMemoryPeak(Math.max(counters.getSystemMemoryPeak(), value));
            if (first)
                counters.setSystemMemoryInitial(value);
        }
    }

    public void shutdown() {
        // Tasks stop first, so FlushTask can write the session snapshot while the store is still
        // open. Stores are closed only when isOpen() reports true.
        this.stopTasks();
        if (this.storageType != StorageType.NONE && this.resolveStore() != null &&
                this.resolveStore().isOpen())
            this.resolveStore().close();
        // The sink is closed whatever the storage type, matching startSession, which always opens
        // it.
        if (this.getBufferStore().isOpen()) {
            this.getBufferStore().close();
        }
    }

    public void flush() {
        /*
         * Resets the current store.
         */
        if (this.storageType != StorageType.NONE && this.resolveStore() != null &&
                this.resolveStore().isOpen())
            this.resolveStore().reset();
    }

    /**
     * shutdown runs first so that FlushTask finishes and the stores close before the fields are
     * cleared. Afterwards the type is NONE, queued tasks are gone, and the queues, tasks and
     * command store are rebuilt on demand; the buffer sink is kept.
     */
    public void reset() {
        this.shutdown();
        ProfilingManager.getInstance().reset();
        flushTask      = null;
        cleanupTask    = null;
        transaction    = null;
        rangeTask      = null;
        pendingWrites  = null;
        pendingReads   = null;
        storageType    = StorageType.NONE;
        store          = null;
    }

    /**
     * Always returns true, and a transaction not yet taken by FlushTask is replaced.
     */
    public boolean beginTransaction() {
        if (this.storageType != StorageType.NONE || this.resolveStore() != null)
            synchronized (this.getPendingWrites()) {
                this.transaction   = new QueryDatalinesTask(resolveStore());
        }
        return true;
    }

    public ProfileSession getSnapshot() {
        // Reads metadata saved in the store, not ProfilingManager's live profile data.
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().loadMetadata();
    }

    public DeviceInfo getSummary() {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().loadDeviceInfo();
    }

    public StatsHolder getSession() {
        return this.resolveStore().loadStatistics();
    }

    /**
     * Creates a memory store and
     * return it to be used.
     *
     * @return DataStore
     */
    public DataStore createMemoryStore() {
        // Each call replaces memoryStore with a new DataStore, and resolveStore calls this only
        // while store is null.
        this.memoryStore = new DataStore();
        return this.memoryStore;
    }

    /**
     * Creates a new database for the current session,
     * replacing an existing file of the same name.
     *
     * @return null on failure.
     */
    public CommandStore createDatabaseStore() {

        // Cleared first so that every failure path below returns null, which resolveStore turns
        // into storage type NONE.
        this.databaseStore = null;
        // When the medium is full, an error dialog is shown and no store is created.
        if (TrepnUtils.isStorageFull()) {
            ErrorDialogManager.getInstance().handleMediaFull(
                    TrepnService.getContext());
        }
        else if (TrepnService.getContext() == null ||
                !TrepnUtils.isExternalStorageWritable()) {
            if (TrepnLog.isBenchmarkEnabled())
                TrepnLog.logDebugFormatted(TAG, "Unable to intialize " +
                        "database, is context null: %b, is sd card writeable: %b",
                        TrepnService.getContext() == null,
                        TrepnUtils.isExternalStorageWritable());
        }
        else {
            Context context = TrepnService.getContext();

            String extdir = TrepnUtils.getExternalStoragePath();
            String dbdir = context.getResources().getString(R.string.database_trepn_directory);
            String dbfname = ProfilingManager.getInstance().getProfileData().getDatabaseName();
            /*
             *  The database filename is not valid; build
             *  a default one from prefix, date and suffix.
             */
            if (!TrepnUtils.isValidFileName(dbfname)) {

                Date d = new Date();
                // Locale.US keeps the digits of the formatted time independent of the device
                // locale; the name becomes prefix, then formatted time, then suffix.
                SimpleDateFormat curFormater =
                        new SimpleDateFormat(context.getResources()
                                .getString(R.string.database_date_format),
                                Locale.US);

                String dateText = curFormater.format(d);
                dbfname = context.getResources().getString(R.string.database_prefix) +
                        dateText + context.getResources().getString(R.string.database_suffix);
            }

            /*
             *  Appends the database suffix from the
             *  resources when it is missing.
             */
            if (!dbfname.endsWith(context.getResources().getString(R.string.database_suffix)))
                dbfname += context.getResources().getString(R.string.database_suffix);

            String dbpath = TrepnUtils.joinWithDelimiter(File.separator, extdir, dbdir, dbfname);
            File dbfile = new File(dbpath);
            // Any existing file or directory at this path is deleted first. A failed delete is
            // only logged, and the helper is still created on the same path.
            if (dbfile.exists()) {
                try {
                    TrepnUtils.deleteRecursively(dbfile);
                } catch (IOException e) {
                    TrepnLog.logError(TAG,
                            "Unable to delete the database to recreate a new one.");
                }
            }

            // The chosen file is recorded in the profile data before the helper is built.
            ProfilingManager.getInstance().getProfileData().setDatabaseFile(dbfile);
            this.databaseStore = new DatabaseHelper(context, TrepnUtils
                    .joinWithDelimiter(File.separator, extdir, dbdir, dbfname));
            this.setStore(databaseStore);
        }
        return this.databaseStore;
    }

    /**
     * Synchronized so that concurrent first calls, for example from FlushTask's closing writes and
     * from addPoint on a caller thread, get the same sink.
     */
    public synchronized RecordSink getBufferStore() {
        if (this.bufferStore == null)
            this.bufferStore = new RecordSink();
        return this.bufferStore;
    }

    public FlushTask getFlushTask() {
        if (null == this.flushTask)
            this.flushTask = new FlushTask(this);
        return this.flushTask;
    }

    /**
     * A new task is created only when the field is null.
     */
    public CleanupTask getCleanupTask() {
        // Created once and reused until stopTasks() or reset() clears it.
        if (null == this.cleanupTask)
            return this.cleanupTask = new CleanupTask(this);
        return this.cleanupTask;
    }

    public void startFlushThread() {
        Thread t = new Thread(this.getFlushTask());
        t.start();
    }

    public StorageType getStorageType() { return this.storageType; }

    /**
     * These five getters share queryPoints' null rule. Each returns one whole section of the
     * store: application statistics, sensor lines, application-state lines, wakelock lines and
     * wifilock lines, in that order. These are the same sections that copyStoreData transfers.
     */
    public List<?> getHistory() {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().getApplicationStatistics();
    }

    public List<?> getRecords() {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().getSensorLines();
    }

    public List<?> getEvents() {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().getApplicationStateLines();
    }

    public List<?> getSamples() {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().getWakelockLines();
    }

    public List<?> getLogs() {
        if (this.storageType == StorageType.NONE || this.resolveStore() == null)
            return null;
        else
            return this.resolveStore().getWifilockLines();
    }

}
