/*
 * Stores and reloads profiling session data in an on-device SQLite database, implementing
 * CommandStore on top of SQLiteOpenHelper. Save methods create tables on demand, register each
 * series once in the shared datalines table, and then append samples to a per-series table whose
 * name is a resource prefix followed by the series id. Read methods walk datalines and rebuild
 * MetricSeries objects from those per-series tables. Whether a table exists, and which row ids it
 * holds, is memoised in rowCache with one SensorFlagCache per table name; tableExists,
 * createTable, rowExists and the insert path keep it current. Database access runs under a single
 * reentrant lock, and the outer queries and all writes are guarded by isOpen, so open must be
 * called before anything is read or written.
 */
package com.sysalix.trepn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.DeviceInfo;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProcessInfo;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.ProfileEntry;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.SampleCounters;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.StatisticsRegistry;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.export.CommandStore;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Database helper class for use with SQLiteDatabase for storing profiling data
 */
public class DatabaseHelper extends SQLiteOpenHelper implements CommandStore {

    /**
     * Handle set by open; it stays null until then, and isOpen treats null as closed. reset and
     * close close the handle but keep the reference, so isOpen then reports the handle's own
     * closed state.
     */
    SQLiteDatabase database;
    /**
     * Source of every table name, column name, query text and resource integer used below; none of
     * the schema text is written inline in this class.
     */
    Context context;

    /**
     * Single lock over database and rowCache. It must be reentrant because methods that already
     * hold it, such as saveWakelockSamples around its lookup-table check, call tableExists,
     * createTable and rowExists, which lock it again.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Mode passed to the most recent open call and returned by getMode; READ until open is first
     * called.
     */
    private AccessMode mode = AccessMode.READ;

    /**
     * Maps a table name to a SensorFlagCache that records whether the table exists and which row
     * ids are known to be present. Entries are created by tableExists on the first lookup of a
     * name and replaced by createTable; all reads and writes of the map happen with the lock held.
     */
    private HashMap rowCache = new HashMap();

    /**
     * Runs an UPDATE for rows that rowExists already reported present, so the row cache needs no
     * change. An SQLiteException is passed to the media-full handler instead of reaching the
     * caller.
     */
    private void update(String table, ContentValues values, String selection, String[] selectionArgs) {
        try {
            database.update(table, values, selection, selectionArgs);
        } catch (SQLiteException e) {
            ErrorDialogManager.getInstance().handleMediaFull(getContext());
        }
    }

    /**
     * Inserts one row with the given conflict policy, then, when updateCache is set and the table
     * has a cache entry, records the row's id as present so later rowExists calls for that id skip
     * the query. Every caller holds the lock around this call.
     */
    private void insertWithConflict(String table, String nullColumnHack,
            ContentValues values, int conflictAlgorithm, boolean updateCache) {
        try {
            database.insertWithOnConflict(table, null, values, conflictAlgorithm);
        } catch (SQLiteException e) {
            ErrorDialogManager.getInstance().handleMediaFull(getContext());
        }

        // Sample rows and tune-up kit report rows are inserted with updateCache false because
        // their values carry no id column to record.
        if (!updateCache) {
            return;
        }

        // No cache entry means the table name never went through tableExists or createTable, so
        // there is nothing to update.
        SensorFlagCache tableCache = (SensorFlagCache) rowCache.get(table);
        if (tableCache == null) {
            return;
        }

        // Rows whose values lack the id column leave the cache unchanged.
        Integer rowId = values.getAsInteger(getContext().getString(R.string.database_column_id));
        if (rowId != null) {
            tableCache.put(rowId, true);
        }
    }

    /**
     * Uses CONFLICT_REPLACE, so inserting an id that already exists replaces that row instead of
     * failing; saveApplicationStateSamples calls insertWithConflict directly with CONFLICT_IGNORE
     * when it wants the first row kept.
     */
    private void insert(String table, String nullColumnHack, ContentValues values, boolean updateCache) {
        insertWithConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE, updateCache);
    }

    /**
     * Generic method to query if a row exists in a table
     */
    private boolean rowExists(String table, int rowId) {
        // Answers from the table's SensorFlagCache and queries only on a miss, storing the answer,
        // so each id is queried at most once while that cache entry lives. Returns false when the
        // table has no cache entry yet. Example: the first call for id 7 runs the row-exists query
        // with argument "7" and caches the result; a second call for 7 reads the cached flag.
        Boolean flag = false;

        getLock().lock();

        SensorFlagCache tableCache = (SensorFlagCache) rowCache.get(table);
        if (tableCache != null) {
            Boolean entry = tableCache.get(rowId);
            if (entry == null) {
                //Perform a query
                Cursor cursor = null;
                if (isOpen()) {
                    // The table name is substituted into the query text with String.format; only
                    // the row id travels as a bound argument.
                    String query = String.format(getContext().getString(R.string.database_query_row_exists), table);
                    cursor = database.rawQuery(query, new String[] {Integer.toString(rowId)});
                }
                // With the database closed there is no cursor and the id is cached as absent; that
                // cached false stays until an insert marks the id or createTable replaces the
                // entry.
                if (cursor != null) {
                    flag = cursor.getCount() > 0;
                    cursor.close();
                } else {
                    flag = false;
                }
                tableCache.put(rowId, flag);
            }
            // Reads the flag back from the cache in both the hit and the freshly queried case.
            flag = tableCache.get(rowId);
        }

        getLock().unlock();

        return flag;
    }

    /**
     * Generic method to create a table
     */
    private boolean createTable(String name, String query) {
        // Executes the CREATE statement with the lock held and reports whether it ran without an
        // SQLiteException. A closed database skips the statement and returns false.
        boolean status = false;
        getLock().lock();

        if (isOpen()) {
            try {
                database.execSQL(query);
                status = true;
            } catch (SQLiteException e) {
                ErrorDialogManager.getInstance().handleMediaFull(getContext());
            }
        }
        // The entry is replaced on every call, success or not, which also discards row flags
        // cached for that name; tableExists then answers from this entry without querying again,
        // so a failed create keeps the table reported as absent until the entry is replaced.
        rowCache.put(name, new SensorFlagCache(this, status));
        getLock().unlock();
        return status;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Synchronized accessor for the final lock field; each call returns the same ReentrantLock.
     */
    private synchronized ReentrantLock getLock() {
        return lock;
    }

    /**
     * Load all wakelocks from the database
     */
    private SparseArray loadWakelocks() {
        // Builds an id-to-ProfileEntry map from the wakelock lookup table so readWakelockLines can
        // turn stored id lists back into entries. Returns null when that table is absent or the
        // database is closed, and an empty map when the table has no rows.
        SparseArray wakelocks = null;

        if (!tableExists(new String[] {getContext().getString(R.string.database_table_wakelocks)})) {
            return wakelocks;
        }

        getLock().lock();

        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(getContext().getString(R.string.database_table_wakelocks),
                    new String[] {getContext().getString(R.string.database_wildcard)}, null,
                            null, null, null, null);
        }

        if (cursor != null) {
            // The row count is only an initial capacity; ids are keys, not indices, so ids 3 and
            // 900 occupy two entries.
            wakelocks = new SparseArray(cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_wakelock_table_column_type)));
                    String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_wakelock_table_column_name)));
                    String description = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_wakelock_table_column_application_name)));
                    String tags = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_wakelock_table_column_packages)));
                    // Argument order mirrors what saveWakelockSamples writes: id from getPriority,
                    // name, type from getCode, the application name column as description and the
                    // packages column as tags.
                    ProfileEntry info = new ProfileEntry(id, name, type, description, tags);
                    wakelocks.put(id, info);
                }
            }
            cursor.close();
        }

        getLock().unlock();

        return wakelocks;
    }

    /**
     * Load all Wifi locks in the database
     */
    private SparseArray loadWifilocks() {
        // Same pattern as loadWakelocks for the wifilock lookup table: null when the table is
        // absent or the database is closed, otherwise a map from id to ProcessInfo, empty when
        // there are no rows.
        SparseArray wifilocks = null;

        if (!tableExists(new String[] {getContext().getString(R.string.database_table_wifilocks)})) {
            return wifilocks;
        }

        getLock().lock();

        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(getContext().getString(R.string.database_table_wifilocks),
                    new String[] {getContext().getString(R.string.database_wildcard)}, null,
                            null, null, null, null);
        }

        if (cursor != null) {
            wifilocks = new SparseArray(cursor.getCount());
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    String description = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_wifilock_table_column_application_name)));
                    String tags = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_wifilock_table_column_packages)));
                    // The packages column holds the text saveWifilockSamples took from
                    // ProcessInfo.describe; it is split on whitespace here to rebuild the
                    // process's list.
                    ProcessInfo info = new ProcessInfo(id, description, TrepnUtils.splitWhitespace(tags));
                    wifilocks.put(id, info);
                }
            }
            cursor.close();
        }

        getLock().unlock();

        return wifilocks;
    }

    /**
     * Load all application states in the database
     */
    private SparseArray loadApplicationStates() {
        // Reads every row of the application state table into an id-to-TaskInfo map that
        // readApplicationStateLines uses to resolve the state id stored with each sample. It
        // neither takes the lock nor checks tableExists itself; its one caller already holds the
        // lock and has found the series table.
        String table = getContext().getString(R.string.database_table_application_state);
        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(table, new String[] {getContext().getString(R.string.database_wildcard)},
                    null, null, null, null, null);
        }

        SparseArray states = new SparseArray();

        // A closed database or an empty table yields the empty map, never null.
        if (cursor == null || cursor.getCount() <= 0) {
            return states;
        }

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
            //Older databases have no value column, fall back to the id
            boolean hasValueColumn = cursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_value)) != getContext().getResources().getInteger(R.integer.database_invalid_column);
            // Without a value column the id doubles as the value: row id 4 in such a table becomes
            // TaskInfo(4, 4, description, start, end).
            int value = hasValueColumn ? cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_value))) :
                cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
            String description = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_description)));
            long startTime = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_start_time)));
            long endTime = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_end_time)));
            TaskInfo ai = new TaskInfo(id, value, description, startTime, endTime);
            states.put(id, ai);
        }

        return states;
    }

    /**
     * Returns a series of all sensor data gathered in the specified range
     */
    @Override
    public List queryRange(long from, long to, long maxSamples) {
        // Concatenates, in this order, plain sensor lines, wakelock lines, wifilock lines and
        // application state lines for the range. Each series is re-wrapped in a new MetricSeries
        // whose samples are a new LinkedList built from the original's getLock() collection, so
        // changing the returned lists leaves the originals alone. The result is never null but may
        // be empty.
        List combined = new LinkedList();

        //Sensors
        List sensors = getSensorLinesInRange(from, to, maxSamples);
        // A null source means a reversed range or missing tables for that kind of series; the
        // other kinds are still collected.
        if (sensors != null) {
            for (Iterator iter = sensors.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        //Wakelocks
        List wakelocks = getWakelockLinesInRange(from, to, maxSamples);
        if (wakelocks != null) {
            for (Iterator iter = wakelocks.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        //Wifilocks
        List wifilocks = getWifilockLinesInRange(from, to, maxSamples);
        if (wifilocks != null) {
            for (Iterator iter = wifilocks.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        //Application states
        List applicationStates = getApplicationStateLinesInRange(from, to, maxSamples);
        if (applicationStates != null) {
            for (Iterator iter = applicationStates.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        return combined;
    }

    /**
     * Returns list of applications with metrics
     */
    public List loadApplicationLines(long startTime, long endTime, long sampleInterval, boolean readStats) {

        // Returns null for a reversed range or when the application statistics table is missing;
        // equal bounds pass and select whatever the range query matches.
        if (startTime > endTime) {
            // Impossible range
            return null;
        }

        //No application statistics for this session
        if (!tableExists(new String[] {getContext().getString(R.string.database_table_application_statistics)})) {
            return null;
        }

        // Each application row becomes a MetricSeries of type APPLICATION keyed by its uid, with
        // samples taken from that uid's own table under the application sensor prefix.
        getLock().lock();
        Cursor cursor = null;

        if (isOpen()) {
            cursor = database.query(getContext().getString(R.string.database_table_application_statistics),
                    new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
        }

        // Created before the cursor check, so a closed database yields an empty list rather than
        // null.
        List applications = new ArrayList();
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                //This query gets a log of all the applications we know about
                while (cursor.moveToNext()) {
                    int uid = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_name)));
                    MetricSeries application = new MetricSeries(uid, name, MetricType.APPLICATION, false);

                    //Check for the application sample table
                    String appTable = getContext().getString(R.string.database_application_sensor_table_prefix) + uid;
                    // An application without a sample table is still returned with no samples, so
                    // the list holds one series per statistics row.
                    if (!tableExists(new String[] {appTable})) {
                        applications.add(application);
                        continue;
                    }

                    // startTime, endTime and sampleInterval fill the range query's three bound
                    // arguments in that order, and rows come back ordered by the timestamp column.
                    Cursor datalines = database.query(appTable,
                            new String[] {getContext().getString(R.string.database_wildcard)},
                            getContext().getString(R.string.database_sensor_range_query),
                            new String[] {Long.toString(startTime), Long.toString(endTime), Long.toString(sampleInterval)},
                            null, null, getContext().getString(R.string.database_application_sensor_table_column_timestamp));

                    if (datalines != null) {
                        if (datalines.getCount() > 0) {
                            while (datalines.moveToNext()) {
                                long timestamp = datalines.getLong(datalines.getColumnIndex(getContext().getString(R.string.database_application_sensor_table_column_timestamp)));
                                float cpuUsage = datalines.getFloat(datalines.getColumnIndex(getContext().getString(R.string.database_application_sensor_table_column_cpu_usage)));
                                int mobileBytesSent = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_application_sensor_table_column_mobile_bytes_sent)));
                                int mobileBytesReceived = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_application_sensor_table_column_mobile_bytes_received)));
                                int otherBytesSent = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_application_sensor_table_column_other_bytes_sent)));
                                int otherBytesReceived = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_application_sensor_table_column_other_bytes_received)));
                                // Columns are read back as ints into UsageSample in the order
                                // mobile sent, mobile received, other sent, other received;
                                // saveApplicationStatistic fills them from getUserTime,
                                // getSystemTime, getIoRead and getIoWrite respectively.
                                UsageSample sample = new UsageSample(timestamp, cpuUsage, mobileBytesSent, mobileBytesReceived, otherBytesSent, otherBytesReceived);
                                application.addSample(sample, 1L);
                            }
                        }
                        datalines.close();
                    }
                    applications.add(application);
                }
            }
            cursor.close();
        }
        getLock().unlock();

        return applications;
    }

    @Override
    public void reset() {
        // Closes the handle if it is open; rowCache is kept, so after the next open the cached
        // table and row flags are reused without querying.
        if (!isOpen()) {
            return;
        }

        database.close();
    }

    @Override
    public void open(AccessMode mode) {
        // Records the mode and obtains the handle from SQLiteOpenHelper, which runs onOpen on it
        // as part of opening.
        getLock().lock();
        this.mode = mode;
        try {
            // Any mode other than READ gets a writable handle.
            if (this.mode == AccessMode.READ) {
                this.database = getReadableDatabase();
            } else {
                this.database = getWritableDatabase();
            }
        } catch (SQLiteException e) {
            // On failure database keeps its previous value; on a first open that is null, so
            // isOpen stays false and the guarded reads and writes are skipped.
            ErrorDialogManager.getInstance().handleMediaFull(getContext());
        }
        getLock().unlock();
    }

    public boolean saveWakelockSamples(int sensorId, String name, int sensorType, boolean hidden, SampleArray samples) {

        // Stores one wakelock sample: registers the series in datalines once, makes sure its
        // wakelock sample table exists, appends a row of timestamp and the sample's describe text,
        // then records each newly seen wakelock in the lookup table that readWakelockLines
        // resolves ids against. Returns false for a null sample or when datalines can neither be
        // found nor created; otherwise true, even if individual inserts were skipped because the
        // database is closed.
        if (samples == null) {
            return false;
        }

        // createTable runs only when tableExists reports false, and its failure aborts the save
        // before anything else is written.
        if ((!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) &&
                (!createTable(getContext().getString(R.string.database_table_datalines), getContext().getString(R.string.database_create_table_datalines)))) {
            return false;
        }

        // The series row is inserted once; rowExists remembers the id, so later samples of the
        // same series skip both the query and the insert.
        if (!rowExists(getContext().getString(R.string.database_table_datalines), sensorId)) {
            ContentValues values = new ContentValues();
            values.put(getContext().getString(R.string.database_column_id), sensorId);
            values.put(getContext().getString(R.string.database_datalines_table_column_name), name);
            values.put(getContext().getString(R.string.database_datalines_table_column_type), sensorType);
            // readWakelockLines and the other readers turn this column back into a boolean by
            // comparing it with the database_boolean_false resource.
            values.put(getContext().getString(R.string.database_datalines_table_column_hidden), hidden);
            getLock().lock();
            if (isOpen()) {
                insert(getContext().getString(R.string.database_table_datalines), null, values, true);
            }
            getLock().unlock();
        }

        // Table name is the wakelock prefix resource followed by the series id, e.g. the prefix
        // plus "12" for series 12; readWakelockLines builds the same name to find the samples.
        String table = getContext().getString(R.string.database_wakelock_sensor_table_prefix) + sensorId;

        //Create the sensors table if necessary
        if (!tableExists(new String[] {table})) {
            // The create statement is a format string with the table name substituted into it.
            createTable(table, String.format(getContext().getString(R.string.database_create_table_wakelock_sensor), table));
        }

        //Add new entries to the data line
        ContentValues sample = new ContentValues();
        sample.put(getContext().getString(R.string.database_sensor_table_timestamp_column), samples.getTimestamp());
        // The whole sample is one text column; readWakelockLines parses it back into an int array
        // with parseIntArray and looks each id up in the map from loadWakelocks.
        sample.put(getContext().getString(R.string.database_wakelock_sensor_table_column_wakelocks), samples.describe());

        getLock().lock();
        if (isOpen()) {
            insert(table, null, sample, false);
        }
        getLock().unlock();

        //Record any wakelocks not yet in the wakelock table
        getLock().lock();
        if (!tableExists(new String[] {getContext().getString(R.string.database_table_wakelocks)})) {
            createTable(getContext().getString(R.string.database_table_wakelocks), getContext().getString(R.string.database_create_table_wakelocks));
        }
        getLock().unlock();

        ProfileEntry[] wakelocks = samples.getSamples();
        for (ProfileEntry pi : wakelocks) {
            // Only entries whose isNotExcluded is true are recorded, each id once: after the first
            // insert rowExists answers true from the cache. The id column takes getPriority(), the
            // key readWakelockLines looks up.
            if (pi.isNotExcluded() && !rowExists(getContext().getString(R.string.database_table_wakelocks), pi.getPriority())) {
                ContentValues wl = new ContentValues();
                wl.put(getContext().getString(R.string.database_column_id), pi.getPriority());
                wl.put(getContext().getString(R.string.database_wakelock_table_column_type), pi.getCode());
                wl.put(getContext().getString(R.string.database_wakelock_table_column_name), pi.getName());
                wl.put(getContext().getString(R.string.database_wakelock_table_column_application_name), pi.getDescription());
                wl.put(getContext().getString(R.string.database_wakelock_table_column_packages), pi.getTagsText());
                getLock().lock();
                if (isOpen()) {
                    insert(getContext().getString(R.string.database_table_wakelocks), null, wl, true);
                }
                getLock().unlock();
            }
        }

        return true;
    }

    public boolean saveWifilockSamples(int sensorId, String name, int sensorType, boolean hidden, ProcessInfoList samples) {

        // Same sequence as saveWakelockSamples using the wifilock tables: a datalines row for the
        // series, a per-series wifilock sample table holding timestamp and describe text, and a
        // wifilock lookup table that gains each running process once. Returns false for a null
        // sample or an unavailable datalines table, true otherwise.
        if (samples == null) {
            return false;
        }

        if ((!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) &&
                (!createTable(getContext().getString(R.string.database_table_datalines), getContext().getString(R.string.database_create_table_datalines)))) {
            return false;
        }

        if (!rowExists(getContext().getString(R.string.database_table_datalines), sensorId)) {
            ContentValues values = new ContentValues();
            values.put(getContext().getString(R.string.database_column_id), sensorId);
            values.put(getContext().getString(R.string.database_datalines_table_column_name), name);
            values.put(getContext().getString(R.string.database_datalines_table_column_type), sensorType);
            values.put(getContext().getString(R.string.database_datalines_table_column_hidden), hidden);
            getLock().lock();
            if (isOpen()) {
                insert(getContext().getString(R.string.database_table_datalines), null, values, true);
            }
            getLock().unlock();
        }

        String table = getContext().getString(R.string.database_wifilock_sensor_table_prefix) + sensorId;

        //Create the sensors table if necessary
        if (!tableExists(new String[] {table})) {
            createTable(table, String.format(getContext().getString(R.string.database_create_table_wifilock_sensor), table));
        }

        //Add new entries to the data line
        ContentValues sample = new ContentValues();
        sample.put(getContext().getString(R.string.database_sensor_table_timestamp_column), samples.getTimestamp());
        sample.put(getContext().getString(R.string.database_wifilock_sensor_table_column_wifilocks), samples.describe());

        getLock().lock();
        if (isOpen()) {
            insert(table, null, sample, false);
        }
        getLock().unlock();

        //Record any wifilocks not yet in the wifilock table
        getLock().lock();
        if (!tableExists(new String[] {getContext().getString(R.string.database_table_wifilocks)})) {
            createTable(getContext().getString(R.string.database_table_wifilocks), getContext().getString(R.string.database_create_table_wifilocks));
        }
        getLock().unlock();

        ProcessInfo[] wifilocks = samples.getProcesses();
        for (ProcessInfo pi : wifilocks) {
            // Only processes reporting isRunning are added to the lookup; readWifilockLines
            // substitutes a ProcessInfo(-1) placeholder for any stored id the lookup lacks.
            if (pi.isRunning() && !rowExists(getContext().getString(R.string.database_table_wifilocks), pi.getId())) {
                ContentValues wl = new ContentValues();
                wl.put(getContext().getString(R.string.database_column_id), pi.getId());
                wl.put(getContext().getString(R.string.database_wifilock_table_column_application_name), pi.getName());
                // The packages column takes the process's describe text, which loadWifilocks
                // splits on whitespace when rebuilding the ProcessInfo.
                wl.put(getContext().getString(R.string.database_wifilock_table_column_packages), pi.describe());
                getLock().lock();
                if (isOpen()) {
                    insert(getContext().getString(R.string.database_table_wifilocks), null, wl, true);
                }
                getLock().unlock();
            }
        }

        return true;
    }


    public boolean saveApplicationStateSamples(int sensorId, String name, int sensorType, boolean hidden, TaskSample samples) {

        // Stores one application state sample: a datalines row for the series, a row of timestamp,
        // value, delta and state id in the series' table under the generic sensor prefix, and a
        // row in the shared application state table keyed by the task's getLock() value. Returns
        // false for a null sample, a sample without a task, or an unavailable datalines table.
        if (samples == null) {
            return false;
        }

        TaskInfo taskInfo = samples.getTask();
        // A sample without a task has no state id to record, so nothing is written at all, not
        // even the datalines row.
        if (taskInfo == null) {
            return false;
        }

        if ((!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) &&
                (!createTable(getContext().getString(R.string.database_table_datalines), getContext().getString(R.string.database_create_table_datalines)))) {
            return false;
        }

        if (!rowExists(getContext().getString(R.string.database_table_datalines), sensorId)) {
            ContentValues values = new ContentValues();
            values.put(getContext().getString(R.string.database_column_id), sensorId);
            values.put(getContext().getString(R.string.database_datalines_table_column_name), name);
            values.put(getContext().getString(R.string.database_datalines_table_column_type), sensorType);
            values.put(getContext().getString(R.string.database_datalines_table_column_hidden), hidden);
            getLock().lock();
            if (isOpen()) {
                insert(getContext().getString(R.string.database_table_datalines), null, values, true);
            }
            getLock().unlock();
        }

        //Create the sensors table if necessary
        String table = getContext().getString(R.string.database_sensor_table_prefix) + sensorId;
        if (!tableExists(new String[] {table})) {
            // This table uses the same generic prefix as saveSensorSamples; readSensorLines tells
            // the two apart by the APPLICATION_STATE type stored in datalines and skips these
            // series.
            createTable(table, String.format(getContext().getString(R.string.database_create_table_application_state_sensor), table));
        }

        //Add new entries to the data line
        ContentValues sample = new ContentValues();
        sample.put(getContext().getString(R.string.database_sensor_table_timestamp_column), samples.getTimestamp());
        // Value and delta both take getDisplayValue(); readApplicationStateLines reads the value
        // column only for tables without a state id column.
        sample.put(getContext().getString(R.string.database_sensor_table_value_column), samples.getDisplayValue());
        sample.put(getContext().getString(R.string.database_sensor_table_delta_column), samples.getDisplayValue());
        // The state id column holds taskInfo.getLock(), the same number used as the id of the
        // state row written below, which is how readApplicationStateLines joins a sample to its
        // TaskInfo.
        sample.put(getContext().getString(R.string.database_application_state_sensor_table_column_state_id), taskInfo.getLock());

        getLock().lock();
        if (isOpen()) {
            insert(table, null, sample, false);
        }
        getLock().unlock();

        //Update the application state table with all samples
        String stateTable = getContext().getString(R.string.database_table_application_state);
        // The lock spans the check and the create so the state table is created at most once even
        // with concurrent savers.
        getLock().lock();
        if (!tableExists(new String[] {getContext().getString(R.string.database_table_application_state)})) {
            createTable(getContext().getString(R.string.database_table_application_state), getContext().getString(R.string.database_create_table_application_state));
        }
        getLock().unlock();

        // Inserted with CONFLICT_IGNORE, so the first row written for a state id is kept here;
        // saveStatistics later writes the same table with CONFLICT_REPLACE and overwrites it with
        // the TaskInfo values current at that time.
        if (!rowExists(getContext().getString(R.string.database_table_application_state), taskInfo.getLock())) {
            ContentValues appState = new ContentValues();
            appState.put(getContext().getString(R.string.database_column_id), taskInfo.getLock());
            appState.put(getContext().getString(R.string.database_app_state_column_value), taskInfo.getUid());
            appState.put(getContext().getString(R.string.database_app_state_column_description), taskInfo.getName());
            appState.put(getContext().getString(R.string.database_app_state_column_start_time), taskInfo.getStartTime());
            appState.put(getContext().getString(R.string.database_app_state_column_end_time), taskInfo.getEndTime());
            getLock().lock();
            if (isOpen()) {
                insertWithConflict(stateTable, null, appState, SQLiteDatabase.CONFLICT_IGNORE, true);
            }
            getLock().unlock();
        }

        return true;
    }

    public boolean saveSensorSamples(int sensorId, String name, int sensorType, boolean hidden, RangedEvent samples) {

        // Stores one numeric sample: registers the series in datalines once, makes sure its table
        // under the generic sensor prefix exists, then appends a row where the value column gets
        // getMinValue() and the delta column getMaxValue(). readSensorLines rebuilds a RangedEvent
        // from those two columns in the same order. Returns false for a null sample or an
        // unavailable datalines table.
        if (samples == null) {
            return false;
        }

        //Create the sensors table if necessary
        String table = getContext().getString(R.string.database_sensor_table_prefix) + sensorId;

        // Same short circuit as the other save methods: create only when absent, abort only if
        // that create fails.
        if (!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)}) &&
                (!createTable(getContext().getString(R.string.database_table_datalines), getContext().getString(R.string.database_create_table_datalines)))) {
            return false;
        }

        if (!rowExists(getContext().getString(R.string.database_table_datalines), sensorId)) {
            ContentValues values = new ContentValues();
            values.put(getContext().getString(R.string.database_column_id), sensorId);
            values.put(getContext().getString(R.string.database_datalines_table_column_name), name);
            values.put(getContext().getString(R.string.database_datalines_table_column_type), sensorType);
            values.put(getContext().getString(R.string.database_datalines_table_column_hidden), hidden);
            getLock().lock();
            if (isOpen()) {
                insert(getContext().getString(R.string.database_table_datalines), null, values, true);

            }
            getLock().unlock();
        }

        if (!tableExists(new String[] {table})) {
            // Created on first use with the sensor table format string; the sample insert below
            // still runs when creation failed, and any resulting error is routed to the media-full
            // handler.
            createTable(table, String.format(getContext().getString(R.string.database_create_table_sensor), table));
        }

        //Add new entries to the table
        ContentValues sample = new ContentValues();
        sample.put(getContext().getString(R.string.database_sensor_table_timestamp_column), samples.getTimestamp());
        sample.put(getContext().getString(R.string.database_sensor_table_value_column), samples.getMinValue());
        sample.put(getContext().getString(R.string.database_sensor_table_delta_column), samples.getMaxValue());
        getLock().lock();
        // While MEDIA_UNMOUNTED is among the pending errors the sample is not written, so samples
        // arriving during that time are not stored by this call.
        if (isOpen() && !ErrorDialogManager.getInstance().getPendingErrors().contains(PowerEvent.MEDIA_UNMOUNTED)) {
            try {
                insert(table, null, sample, false);
            } catch (SQLiteException e) {
                ErrorDialogManager.getInstance().handleMediaFull(getContext());
            }
        }
        getLock().unlock();

        return true;
    }

    @Override
    public boolean saveApplicationStatistic(AppStats stats, UsageSample sample) {
        //Make a new CV for the application.

        if (sample == null || stats == null) {
            // Either input missing: nothing is written.
            return false;
        }

        // Ensures the application statistics table, registers the app once keyed by
        // stats.getLock() with package name and label, ensures that app's sample table under the
        // application sensor prefix, then appends one usage sample row. Only a null stats or
        // sample returns false; the result is true whether or not each insert ran.
        String table = getContext().getString(R.string.database_table_application_statistics);
        if (!tableExists(new String[] {table})) {
            createTable(table, getContext().getString(R.string.database_create_table_application_statistics));
        }

        ContentValues values = new ContentValues();
        values.put(getContext().getString(R.string.database_column_id), stats.getLock());
        values.put(getContext().getString(R.string.database_application_statistics_table_column_package_name), stats.getPackageName());
        values.put(getContext().getString(R.string.database_application_statistics_table_column_name), stats.getLabel());

        //Create the sensors table if necessary
        int uid = stats.getLock();
        String sensorTable = getContext().getString(R.string.database_application_sensor_table_prefix) + uid;

        // The app row is inserted once per uid; saveStatistics later updates the same row by id
        // with the summary figures.
        if (!rowExists(table, uid)) {
            getLock().lock();
            if (isOpen()) {
                insert(table, null, values, true);
            }
            getLock().unlock();
        }

        if (!tableExists(new String[] {sensorTable})) {
            createTable(sensorTable, String.format(getContext().getString(R.string.database_create_table_application_sensor), sensorTable));
        }

        //Add new entries to the data line
        ContentValues sampleValues = new ContentValues();
        // Column pairing: mobile received from getSystemTime, mobile sent from getUserTime, other
        // received from getIoWrite and other sent from getIoRead. saveStatistics uses the same
        // pairing for the summary table, and loadApplicationLines reads these columns back into
        // UsageSample.
        sampleValues.put(getContext().getString(R.string.database_application_sensor_table_column_timestamp), Long.valueOf(sample.getTimestamp()));
        sampleValues.put(getContext().getString(R.string.database_application_sensor_table_column_cpu_usage), Double.valueOf(sample.getCpuLoad()));
        sampleValues.put(getContext().getString(R.string.database_application_sensor_table_column_mobile_bytes_received), Long.valueOf(sample.getSystemTime()));
        sampleValues.put(getContext().getString(R.string.database_application_sensor_table_column_mobile_bytes_sent), Long.valueOf(sample.getUserTime()));
        sampleValues.put(getContext().getString(R.string.database_application_sensor_table_column_other_bytes_received), Long.valueOf(sample.getIoWrite()));
        sampleValues.put(getContext().getString(R.string.database_application_sensor_table_column_other_bytes_sent), Long.valueOf(sample.getIoRead()));
        getLock().lock();
        // Same unmounted-media guard as saveSensorSamples.
        if (isOpen() && !ErrorDialogManager.getInstance().getPendingErrors().contains(PowerEvent.MEDIA_UNMOUNTED)) {
            try {
                insert(sensorTable, null, sampleValues, false);
            } catch (SQLiteException e) {
                ErrorDialogManager.getInstance().handleMediaFull(getContext());
            }
        }
        getLock().unlock();

        return true;
    }

    @Override
    public boolean saveDeviceInfo(DeviceInfo deviceInfo) {
        // Keeps one device info row. Returns false for null input or when the table can be neither
        // found nor created, and true once the insert or update path has run.
        if (deviceInfo == null) {
            return false;
        }

        String table = getContext().getString(R.string.database_table_device_info);
        if (!tableExists(new String[] {table}) &&
                (!createTable(table, getContext().getString(R.string.database_create_table_device_info)))) {
                return false;
        }

        ContentValues values = new ContentValues();
        values.put(getContext().getString(R.string.database_device_info_table_column_manufacturer), deviceInfo.getManufacturer());
        values.put(getContext().getString(R.string.database_device_info_table_column_model), deviceInfo.getModel());
        values.put(getContext().getString(R.string.database_device_info_table_column_chipset), deviceInfo.getChipset());
        values.put(getContext().getString(R.string.database_device_info_table_column_android_version), deviceInfo.getAndroidVersion());
        values.put(getContext().getString(R.string.database_device_info_table_column_num_cpus), deviceInfo.getNumCpus());
        values.put(getContext().getString(R.string.database_device_info_table_column_total_memory), Long.valueOf(deviceInfo.getTotalMemory()));
        // The id column goes into the same values used by both paths, so an update rewrites the id
        // with the value it already has.
        values.put(getContext().getString(R.string.database_column_id), getContext().getResources().getInteger(R.integer.database_default_id));

        // The row is written under the default id from resources, so the insert marks that id in
        // the row cache and later calls update the same row.
        if (!rowExists(table, getContext().getResources().getInteger(R.integer.database_default_id))) {
            getLock().lock();
            if (isOpen()) {
                insert(table, null, values, true);
            }
            getLock().unlock();
            return true;
        }

        getLock().lock();
        if (isOpen()) {
            // The where clause comes from the database_where_default_id resource, with the default
            // id bound as decimal text.
            update(table,
                    values,
                    getContext().getResources().getString(R.string.database_where_default_id),
                    new String[]{Integer.valueOf(getContext().getResources().getInteger(R.integer.database_default_id)).toString()});
        }
        getLock().unlock();
        return true;

    }

    @Override
    public boolean saveMetadata(ProfileSession metadata) {
        // Same single-row scheme as saveDeviceInfo, keyed by the default id, so each call
        // overwrites the session's one metadata row; loadMetadata reads back only the first row.
        if (metadata == null) {
            return false;
        }

        String table = getContext().getString(R.string.database_table_metadata);
        if (!tableExists(new String[] {table}) &&
                (!createTable(table, getContext().getString(R.string.database_create_table_metadata)))) {
                return false;
        }

        ContentValues values = new ContentValues();
        // The session id column takes getCachedTimestamp, start time takes getTimestamp and
        // duration takes getUptime; loadMetadata passes them to ProfileSession in that order.
        values.put(getContext().getString(R.string.database_metadata_table_column_session_id), Long.valueOf(metadata.getCachedTimestamp()));
        values.put(getContext().getString(R.string.database_metadata_table_column_start_time), Long.valueOf(metadata.getTimestamp()));
        values.put(getContext().getString(R.string.database_metadata_table_column_duration), Long.valueOf(metadata.getUptime()));
        values.put(getContext().getString(R.string.database_metadata_table_column_num_points), metadata.getDataPointCount());
        values.put(getContext().getString(R.string.database_metadata_table_column_application_name), metadata.getAppName());
        values.put(getContext().getString(R.string.database_metadata_table_column_package_name), metadata.getPackageName());
        values.put(getContext().getString(R.string.database_metadata_table_column_version), metadata.getVersion());
        values.put(getContext().getString(R.string.database_metadata_table_column_show_deltas), metadata.isShowDeltas());
        values.put(getContext().getString(R.string.database_metadata_table_column_show_per_application_statistics), metadata.isShowAppStats());
        values.put(getContext().getString(R.string.database_metadata_table_column_per_application_network_statistics_supported), metadata.isPerAppNetworkStatsSupported());
        values.put(getContext().getString(R.string.database_metadata_table_column_device_timezone_setting), metadata.getTimeZoneId());
        values.put(getContext().getString(R.string.database_metadata_table_column_app_category), metadata.getAppCategory());
        values.put(getContext().getString(R.string.database_metadata_table_column_game_category), metadata.getGameCategory());
        values.put(getContext().getString(R.string.database_column_id), getContext().getResources().getInteger(R.integer.database_default_id));

        if (!rowExists(table, getContext().getResources().getInteger(R.integer.database_default_id))) {
            getLock().lock();
            if (isOpen()) {
                insert(table, null, values, true);
            }
            getLock().unlock();
            return true;
        }

        getLock().lock();
        if (isOpen()) {
            update(table,
                    values,
                    getContext().getResources().getString(R.string.database_where_default_id),
                    new String[]{Integer.valueOf(getContext().getResources().getInteger(R.integer.database_default_id)).toString()});
        }
        getLock().unlock();
        return true;
    }

    /**
     * A list of parameters to store from the tuneup kit dashboard, used for reporting
     * @return False if the inputs are missing or the table could not be created
     */
    @Override
    public boolean saveTuneupKitStatistics(ProfileSession session, StatsHolder stats) {
        // Builds a name, value and type report row per metric and writes them to the tune-up kit
        // statistics table. Averages come from the StatisticsRegistry and are added only when that
        // sensor has statistics; CPU, GPU, power, brightness, battery and memory figures from
        // SampleCounters are added unconditionally, while the processor temperature rows need main
        // thermal statistics. Returns false when session, stats or either statistics source is
        // null, or when the table is unavailable.
        if (session == null) {
            return false;
        }

        if (stats == null) {
            return false;
        }

        StatisticsRegistry sensorMeans = stats.getSensorStats();
        if (sensorMeans == null) {
            return false;
        }

        SampleCounters sensorExtremes = stats.getTimeStats();
        if (sensorExtremes == null) {
            return false;
        }

        //Open table, creating it if necessary
        String table = getContext().getString(R.string.database_table_tuneupkit_statistics);
        if (!tableExists(new String[] {table}) &&
                !createTable(table, getContext().getString(R.string.database_create_table_tuneupkit_statistics))) {
            return false;
        }

        //Iterate across all fields to fill in the report
        List rows = new ArrayList();

        // The three column names are read once and reused for every row; loadStatistics matches
        // rows back by the text in the name column, so the label resources also serve as lookup
        // keys.
        String name = getContext().getString(R.string.database_tuneupkit_statistics_table_column_name);
        String value = getContext().getString(R.string.database_tuneupkit_statistics_table_column_value);
        String type = getContext().getString(R.string.database_tuneupkit_statistics_table_column_type);
        MetricType.UNKNOWN.getId();

        //Cpu load
        int cpuLoadId = getContext().getResources().getInteger(R.integer.sensor_cpu_overall_load);
        if (sensorMeans.hasStatistics(cpuLoadId)) {
            String title = getContext().getResources().getString(R.string.tuneupkit_report_label_cpu_load_average);
            // Averages are written as Double.toString text and counters as Integer.toString text;
            // loadStatistics parses only the integer rows back with Integer.parseInt.
            String average = Double.toString(sensorMeans.getAverage(cpuLoadId));
            int metricType = MetricType.CPU_LOAD.getId();
            ContentValues cpuAverage = new ContentValues();
            cpuAverage.put(name, title);
            cpuAverage.put(value, average);
            cpuAverage.put(type, metricType);
            rows.add(cpuAverage);
        }

        // Peak rows go in even when no average was recorded, carrying whatever SampleCounters
        // holds.
        ContentValues cpuPeak = new ContentValues();
        String peakTitle = getContext().getResources().getString(R.string.tuneupkit_report_label_cpu_load_max);
        String peakValue = Integer.toString(sensorExtremes.getCpuLoadMax());
        int peakType = MetricType.CPU_LOAD.getId();
        cpuPeak.put(name, peakTitle);
        cpuPeak.put(value, peakValue);
        cpuPeak.put(type, peakType);
        rows.add(cpuPeak);

        //Per core load
        int cpuXId = getContext().getResources().getInteger(R.integer.sensor_cpu_0_load);
        // Probes consecutive sensor ids upward from the CPU 0 id and stops at the first id without
        // statistics; labels count from 1. Example: statistics for ids cpu0 and cpu0+1 but not
        // cpu0+2 give two rows labelled 1 and 2, while a gap at cpu0+1 stops after one row.
        for (int i = 0; sensorMeans.hasStatistics(cpuXId + i); i++) {
            ContentValues coreAverage = new ContentValues();
            String coreName = String.format(getContext().getResources().getString(R.string.tuneupkit_report_label_cpu_x_load_id_template), i + 1);
            String coreValue = Double.toString(sensorMeans.getAverage(cpuXId + i));
            int coreType = MetricType.CPU_LOAD.getId();
            coreAverage.put(name, coreName);
            coreAverage.put(value, coreValue);
            coreAverage.put(type, coreType);
            rows.add(coreAverage);
        }

        //GPU stats
        int gpuLoadId = getContext().getResources().getInteger(R.integer.sensor_gpu_load);
        if (sensorMeans.hasStatistics(gpuLoadId)) {
            String gpuName = getContext().getResources().getString(R.string.tuneupkit_report_label_gpu_load_average);
            String gpuValue = Double.toString(sensorMeans.getAverage(gpuLoadId));
            int gpuType = MetricType.GPU_LOAD.getId();
            ContentValues gpuAverage = new ContentValues();
            gpuAverage.put(name, gpuName);
            gpuAverage.put(value, gpuValue);
            gpuAverage.put(type, gpuType);
            rows.add(gpuAverage);
        }

        ContentValues gpuPeak = new ContentValues();
        String gpuMaxName = getContext().getResources().getString(R.string.tuneupkit_report_label_gpu_load_max);
        String gpuMaxValue = Integer.toString(sensorExtremes.getGpuLoadMax());
        int gpuMaxType = MetricType.GPU_LOAD.getId();
        gpuPeak.put(name, gpuMaxName);
        gpuPeak.put(value, gpuMaxValue);
        gpuPeak.put(type, gpuMaxType);
        rows.add(gpuPeak);

        //GPU frequency
        int gpuFrequencyId = getContext().getResources().getInteger(R.integer.sensor_gpu_frequency);
        if (sensorMeans.hasStatistics(gpuFrequencyId)) {
            String gpuFreqName = getContext().getResources().getString(R.string.tuneupkit_report_label_gpu_frequency_average);
            String gpuFreqValue = Double.toString(sensorMeans.getAverage(gpuFrequencyId));
            int gpuFreqType = MetricType.GPU_FREQUENCY.getId();
            ContentValues gpuAverageFrequency = new ContentValues();
            gpuAverageFrequency.put(name, gpuFreqName);
            gpuAverageFrequency.put(value, gpuFreqValue);
            gpuAverageFrequency.put(type, gpuFreqType);
            rows.add(gpuAverageFrequency);
        }

        //Power stats
        int batteryId = getContext().getResources().getInteger(R.integer.sensor_battery);
        if (sensorMeans.hasStatistics(batteryId)) {
            String powerName = getContext().getResources().getString(R.string.tuneupkit_report_label_power_average);
            String powerValue = Double.toString(sensorMeans.getAverage(batteryId));
            int powerType = MetricType.POWER.getId();
            ContentValues powerAverage = new ContentValues();
            powerAverage.put(name, powerName);
            powerAverage.put(value, powerValue);
            powerAverage.put(type, powerType);
            rows.add(powerAverage);
        }

        ContentValues powerPeak = new ContentValues();
        String powerPeakName = getContext().getResources().getString(R.string.tuneupkit_report_label_power_peak);
        String powerPeakValue = Integer.toString(sensorExtremes.getPowerPeak());
        int powerPeakType = MetricType.POWER.getId();
        powerPeak.put(name, powerPeakName);
        powerPeak.put(value, powerPeakValue);
        powerPeak.put(type, powerPeakType);
        rows.add(powerPeak);

        //Temperature
        int batteryTemperatureId = getContext().getResources().getInteger(R.integer.sensor_battery_temperature);
        // getStatistics runs before the hasStatistics test, and the && keeps getSensorType from
        // being called unless statistics exist; the row type is the sensor's own type rather than
        // a fixed MetricType.
        SensorStatistics temperatureStats = sensorMeans.getStatistics(batteryTemperatureId);
        if (sensorMeans.hasStatistics(batteryTemperatureId) && (temperatureStats.getSensorType() != null)) {
            String batteryName = getContext().getResources().getString(R.string.tuneupkit_report_label_battery_temp_average);
            String batteryValue = Double.toString(sensorMeans.getAverage(batteryTemperatureId));
            int batteryType = temperatureStats.getSensorType().getId();
            ContentValues batteryAverage = new ContentValues();
            batteryAverage.put(name, batteryName);
            batteryAverage.put(value, batteryValue);
            batteryAverage.put(type, batteryType);
            rows.add(batteryAverage);
        }

        int mainThermalId = getContext().getResources().getInteger(R.integer.sensor_thermal_main);
        SensorStatistics processorStats = sensorMeans.getStatistics(mainThermalId);
        // All four processor temperature rows depend on main thermal statistics existing, although
        // three of their values come from SampleCounters.
        if (sensorMeans.hasStatistics(mainThermalId) && (processorStats.getSensorType() != null)) {
            ContentValues processorFirst = new ContentValues();
            String processorFirstName = getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_initial);
            String processorFirstValue = Integer.toString(sensorExtremes.getProcessorTempInitial());
            int processorFirstType = processorStats.getSensorType().getId();
            processorFirst.put(name, processorFirstName);
            processorFirst.put(value, processorFirstValue);
            processorFirst.put(type, processorFirstType);
            rows.add(processorFirst);

            ContentValues processorAverage = new ContentValues();
            String processorName = getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_average);
            String processorValue = Double.toString(sensorMeans.getAverage(mainThermalId));
            int processorType = processorStats.getSensorType().getId();
            processorAverage.put(name, processorName);
            processorAverage.put(value, processorValue);
            processorAverage.put(type, processorType);
            rows.add(processorAverage);

            ContentValues processorPeak = new ContentValues();
            String peakProcessorName = getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_peak);
            String peakProcessorValue = Integer.toString(sensorExtremes.getProcessorTempPeak());
            int peakProcessorType = processorStats.getSensorType().getId();
            processorPeak.put(name, peakProcessorName);
            processorPeak.put(value, peakProcessorValue);
            processorPeak.put(type, peakProcessorType);
            rows.add(processorPeak);

            ContentValues processorMin = new ContentValues();
            String processorMinName = getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_min);
            String processorMinValue = Integer.toString(sensorExtremes.getProcessorTempMin());
            int processorMinType = processorStats.getSensorType().getId();
            processorMin.put(name, processorMinName);
            processorMin.put(value, processorMinValue);
            processorMin.put(type, processorMinType);
            rows.add(processorMin);
        }

        //Screen brightness
        ContentValues brightness = new ContentValues();
        String brightnessName = getContext().getResources().getString(R.string.tuneupkit_report_label_screen_brightness_last);
        String brightnessValue = Integer.toString(sensorExtremes.getScreenBrightnessLast());
        int brightnessType = MetricType.BRIGHTNESS.getId();
        brightness.put(name, brightnessName);
        brightness.put(value, brightnessValue);
        brightness.put(type, brightnessType);
        rows.add(brightness);

        //Battery status and level
        int batteryStatus = sensorExtremes.getBatteryStatusInitial();
        String batteryStatusStr = getContext().getResources().getString(R.string.tuneupkit_dashboard_label_not_available);
        if (batteryStatus == getContext().getResources().getInteger(R.integer.battery_status_not_charging)) {
            batteryStatusStr = getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_not_charging);
        } else if (batteryStatus == getContext().getResources().getInteger(R.integer.battery_status_usb_charging)) {
            batteryStatusStr = getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_usb_charging);
        } else if (batteryStatus == getContext().getResources().getInteger(R.integer.battery_status_ac_charging)) {
            batteryStatusStr = getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_ac_charging);
        } else if (batteryStatus == getContext().getResources().getInteger(R.integer.battery_status_wireless_charging)) {
            batteryStatusStr = getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_wireless_charging);
        } else if (batteryStatus == getContext().getResources().getInteger(R.integer.battery_status_charging)) {
            batteryStatusStr = getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_charging);
        }
        ContentValues batteryStatusRow = new ContentValues();
        String batteryStatusName = getContext().getResources().getString(R.string.tuneupkit_report_label_battery_status_initial);
        int batteryStatusType = MetricType.BATTERY_STATUS.getId();
        batteryStatusRow.put(name, batteryStatusName);
        batteryStatusRow.put(value, batteryStatusStr);
        batteryStatusRow.put(type, batteryStatusType);
        rows.add(batteryStatusRow);

        ContentValues batteryCapacity = new ContentValues();
        String batteryCapacityName = getContext().getResources().getString(R.string.tuneupkit_report_label_battery_level_initial);
        String batteryCapacityValue = Integer.toString(sensorExtremes.getBatteryLevelInitial());
        int batteryCapacityType = MetricType.BATTERY_REMAINING_PERCENT.getId();
        batteryCapacity.put(name, batteryCapacityName);
        batteryCapacity.put(value, batteryCapacityValue);
        batteryCapacity.put(type, batteryCapacityType);
        rows.add(batteryCapacity);

        //Per application statistics
        if (session.getAppInfo() != null) {
            AppStats appStats = stats.getSummaryStats().get(session.getAppInfo().uid);

            if ((appStats != null) && session.isPerAppNetworkStatsSupported()) {

                //Total bytes used
                ContentValues networkTotalEntry = new ContentValues();
                String networkTotalName = getContext().getResources().getString(R.string.tuneupkit_report_label_network_total_usage);
                String networkTotalValue = Double.toString(appStats.getTotalActivity());
                int networkTotaltype = MetricType.NETWORK_BYTES.getId();
                networkTotalEntry.put(name, networkTotalName);
                networkTotalEntry.put(value, networkTotalValue);
                networkTotalEntry.put(type, networkTotaltype);
                rows.add(networkTotalEntry);

                //Mobile bytes sent
                ContentValues bytesUploadedEntry = new ContentValues();
                String bytesUploadedName = getContext().getResources().getString(R.string.tuneupkit_report_label_network_mobile_sent);
                String bytesUploadedValue = Double.toString(appStats.getUserTime());
                int bytesUploadedType = MetricType.NETWORK_BYTES.getId();
                bytesUploadedEntry.put(name, bytesUploadedName);
                bytesUploadedEntry.put(value, bytesUploadedValue);
                bytesUploadedEntry.put(type, bytesUploadedType);
                rows.add(bytesUploadedEntry);

                //Mobile bytes received
                ContentValues bytesDownloadedEntry = new ContentValues();
                String bytesDownloadedName = getContext().getResources().getString(R.string.tuneupkit_report_label_network_mobile_received);
                String bytesDownloadedValue = Double.toString(appStats.getSystemTime());
                int bytesDownloadedType = MetricType.NETWORK_BYTES.getId();
                bytesDownloadedEntry.put(name, bytesDownloadedName);
                bytesDownloadedEntry.put(value, bytesDownloadedValue);
                bytesDownloadedEntry.put(type, bytesDownloadedType);
                rows.add(bytesDownloadedEntry);

                //WiFi uploaded
                ContentValues wifiUploadedEntry = new ContentValues();
                String wifiUploadedName = getContext().getResources().getString(R.string.tuneupkit_report_label_network_wifi_sent);
                String wifiUploadedValue = Double.toString(appStats.getIoRead());
                int wifiUploadedType = MetricType.NETWORK_BYTES.getId();
                wifiUploadedEntry.put(name, wifiUploadedName);
                wifiUploadedEntry.put(value, wifiUploadedValue);
                wifiUploadedEntry.put(type, wifiUploadedType);
                rows.add(wifiUploadedEntry);

                //WiFi downloaded
                ContentValues wifiDownloadedEntry = new ContentValues();
                String wifiDownloadedName = getContext().getResources().getString(R.string.tuneupkit_report_label_network_wifi_received);
                String wifiDownloadedValue = Double.toString(appStats.getIoWrite());
                int wifiDownloadedType = MetricType.NETWORK_BYTES.getId();
                wifiDownloadedEntry.put(name, wifiDownloadedName);
                wifiDownloadedEntry.put(value, wifiDownloadedValue);
                wifiDownloadedEntry.put(type, wifiDownloadedType);
                rows.add(wifiDownloadedEntry);
            }
        }

        //System memory
        ContentValues memoryFirst = new ContentValues();
        String memoryKbFirstName = getContext().getResources().getString(R.string.tuneupkit_report_label_system_memory_initial);
        String memoryKbFirstValue = Integer.toString(sensorExtremes.getSystemMemoryInitial());
        int memoryKbFirstType = MetricType.MEMORY_USAGE.getId();
        memoryFirst.put(name, memoryKbFirstName);
        memoryFirst.put(value, memoryKbFirstValue);
        memoryFirst.put(type, memoryKbFirstType);
        rows.add(memoryFirst);

        ContentValues memoryPeak = new ContentValues();
        String memoryKbPeakName = getContext().getResources().getString(R.string.tuneupkit_report_label_system_memory_peak);
        String memoryKbPeakValue = Integer.toString(sensorExtremes.getSystemMemoryPeak());
        int memoryKbPeakType = MetricType.MEMORY_USAGE.getId();
        memoryPeak.put(name, memoryKbPeakName);
        memoryPeak.put(value, memoryKbPeakValue);
        memoryPeak.put(type, memoryKbPeakType);
        rows.add(memoryPeak);

        //Put in the values
        Iterator it = rows.iterator();
        // Rows are written one at a time, each under its own lock acquisition, and without cache
        // updates since they carry no id.
        while (it.hasNext()) {
            ContentValues row = (ContentValues) it.next();

            //Write the row
            getLock().lock();
            if (isOpen()) {
                insert(table, null, row, false);
            }
            getLock().unlock();
        }

        return true;
    }

    @Override
    public boolean saveStatistics(StatsHolder stats) {

        // Writes three groups in order: per-sensor statistics keyed by each statistic's getLock()
        // value, the application state table plus one statistics table per state, and the
        // per-application summary table. Within each group rowExists picks between update and
        // insert for each id. Returns false only for null stats or an unavailable statistics
        // table.
        if (stats == null) {
            return false;
        }

        //Open table, creating it if necessary
        String table = getContext().getString(R.string.database_table_statistics);
        if (!tableExists(new String[] {table}) &&
                (!createTable(table, getContext().getString(R.string.database_create_table_statistics)))) {
                return false;
        }

        //Append all values to the table
        StatisticsRegistry sensorStats = stats.getSensorStats();
        Collection values = sensorStats.getAllStatistics();
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            //Fill in the values
            SensorStatistics stat = (SensorStatistics) iter.next();
            ContentValues row = new ContentValues();
            row.put(getContext().getString(R.string.database_column_id), stat.getLock());
            row.put(getContext().getString(R.string.database_statistics_table_column_name), stat.getSensorName());
            row.put(getContext().getString(R.string.database_statistics_table_column_type), stat.getSensorType().getId());
            row.put(getContext().getString(R.string.database_statistics_table_column_total), Double.valueOf(stat.getSum()));
            row.put(getContext().getString(R.string.database_statistics_table_column_num_points), Long.valueOf(stat.getSampleCount()));
            row.put(getContext().getString(R.string.database_statistics_table_column_min), Long.valueOf(stat.getMinTimestamp()));
            row.put(getContext().getString(R.string.database_statistics_table_column_max), Long.valueOf(stat.getMaxTimestamp()));
            row.put(getContext().getString(R.string.database_statistics_table_column_max_value), Double.valueOf(stat.getMaxValue()));
            // The hidden column stores the inverse of isVisible; loadStatistics inverts it again
            // when building SensorStatistics.
            row.put(getContext().getString(R.string.database_statistics_table_column_hidden), !stat.isVisible());

            //Check other entries to see if they need to be updated, or can be inserted as new ones
            if (!rowExists(table, stat.getLock())) {
                getLock().lock();
                if (isOpen()) {
                    insert(table, null, row, true);
                }
                getLock().unlock();
            } else { //Update entries if necessary
                getLock().lock();
                if (isOpen()) {
                    update(table,
                            row,
                            getContext().getResources().getString(R.string.database_where_default_id),
                            new String[]{Integer.valueOf(stat.getLock()).toString()});
                }
                getLock().unlock();
            }

        }

        //Next, save the application states
        String stateTable = getContext().getString(R.string.database_table_application_state);
        if (!tableExists(new String[] {stateTable})) {
            createTable(stateTable, getContext().getString(R.string.database_create_table_application_state));
        }

        //Load the states
        Set states = stats.getEventStats().getKeys();
        // The keys of the event statistics are TaskInfo objects, one per application state seen.
        for (Iterator iter = states.iterator(); iter.hasNext();) {
            TaskInfo state = (TaskInfo) iter.next();

            //First, add it to the state table
            ContentValues stateRow = new ContentValues();
            stateRow.put(getContext().getString(R.string.database_column_id), state.getLock());
            stateRow.put(getContext().getString(R.string.database_app_state_column_value), state.getUid());
            stateRow.put(getContext().getString(R.string.database_app_state_column_description), state.getName());
            stateRow.put(getContext().getString(R.string.database_app_state_column_start_time), state.getStartTime());
            stateRow.put(getContext().getString(R.string.database_app_state_column_end_time), state.getEndTime());
            getLock().lock();
            if (isOpen()) {
                // CONFLICT_REPLACE here, so each save rewrites the state row with the TaskInfo's
                // current values, unlike the CONFLICT_IGNORE insert in
                // saveApplicationStateSamples.
                insertWithConflict(stateTable, null, stateRow, SQLiteDatabase.CONFLICT_REPLACE, true);
            }
            getLock().unlock();

            //Next, read off all the other stats for the state
            StatisticsRegistry eventStats = stats.getEventStats().getOrCreate(state);
            // The per-state table name is a format resource with the state's getLock() value
            // substituted; loadStatistics rebuilds it from the id column of the state table, so
            // the id written above and this number must be the same value.
            String statsTable = String.format(getContext().getString(R.string.database_table_application_state_statistics), state.getLock());

            //Create a table for the state column if necessary
            if (!tableExists(new String[] {statsTable})) {
                createTable(statsTable,
                            String.format(getContext().getString(R.string.database_create_table_application_state_statistics), state.getLock()));
            }

            Collection stateValues = eventStats.getAllStatistics();
            for (Iterator it = stateValues.iterator(); it.hasNext();) {
                SensorStatistics eventStat = (SensorStatistics) it.next();
                ContentValues eventRow = new ContentValues();
                eventRow.put(getContext().getString(R.string.database_column_id), eventStat.getLock());
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_name), eventStat.getSensorName());
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_type), eventStat.getSensorType().getId());
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_total), Double.valueOf(eventStat.getSum()));
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_num_points), Long.valueOf(eventStat.getSampleCount()));
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_min), Long.valueOf(eventStat.getMinTimestamp()));
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_max), Long.valueOf(eventStat.getMaxTimestamp()));
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_max_value), Double.valueOf(eventStat.getMaxValue()));
                eventRow.put(getContext().getString(R.string.database_statistics_table_column_hidden), !eventStat.isVisible());

                //Check other entries to see if they need to be updated, or can be inserted as new ones
                if (!rowExists(statsTable, eventStat.getLock())) {
                    getLock().lock();
                    if (isOpen()) {
                        insert(statsTable, null, eventRow, true);
                    }
                    getLock().unlock();
                } else { //Update entries if necessary
                    getLock().lock();
                    if (isOpen()) {
                        update(statsTable,
                                eventRow,
                                getContext().getResources().getString(R.string.database_where_default_id),
                                new String[]{Integer.valueOf(eventStat.getLock()).toString()});
                    }
                    getLock().unlock();
                }
            }
        }

        //Finally, save the application statistics
        String appStatsTable = getContext().getString(R.string.database_table_application_statistics);
        if (!tableExists(new String[] {appStatsTable})) {
            createTable(appStatsTable, getContext().getString(R.string.database_create_table_application_statistics));
        }

        // Summary rows come from the ProfilingManager singleton's stats holder rather than from
        // the stats argument, and are read while that cache's read lock is held.
        AppStatsCache cache = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();

        cache.lockRead();

        // The cache's getLock() supplies the AppStats collection iterated below.
        Collection apps = cache.getLock();
        Iterator it = apps.iterator();

        while (it.hasNext()) {
            //Fill in the values
            AppStats stat = (AppStats) it.next();
            ContentValues row = new ContentValues();

            //Basic metadata
            row.put(getContext().getString(R.string.database_column_id), stat.getLock());
            row.put(getContext().getString(R.string.database_application_statistics_table_column_package_name), stat.getPackageName());
            row.put(getContext().getString(R.string.database_application_statistics_table_column_name), stat.getLabel());

            //CPU metrics
            row.put(getContext().getString(R.string.database_application_statistics_table_column_cpu_usage), Double.valueOf(stat.getLastPower()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_cpu_usage_total), Double.valueOf(stat.getTotalPower()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_num_threads), stat.getGroup());

            //Memory metrics
            row.put(getContext().getString(R.string.database_application_statistics_table_column_virtual_memory_size), Long.valueOf(stat.getMinTime()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_virtual_memory_size_total), Long.valueOf(stat.getMaxTime()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_virtual_memory_size_max), Long.valueOf(stat.getPeakTime()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_resident_set_size), Long.valueOf(stat.getPeakCount()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_resident_set_size_total), Long.valueOf(stat.getTotalCount()));
            row.put(getContext().getString(R.string.database_application_statistics_table_column_resident_set_size_max), Long.valueOf(stat.getSampleCount()));

            //Number of samples
            row.put(getContext().getString(R.string.database_application_statistics_table_column_num_points), Long.valueOf(stat.getSamples()));

            //Network metrics
            row.put(getContext().getString(R.string.database_application_statistics_table_other_bytes_sent), Long.valueOf(stat.getIoRead()));
            row.put(getContext().getString(R.string.database_application_statistics_table_other_bytes_received), Long.valueOf(stat.getIoWrite()));
            row.put(getContext().getString(R.string.database_application_statistics_table_mobile_bytes_sent), Long.valueOf(stat.getUserTime()));
            row.put(getContext().getString(R.string.database_application_statistics_table_mobile_bytes_received), Long.valueOf(stat.getSystemTime()));

            //Check other entries to see if they need to be updated, or can be inserted as new ones
            if (!rowExists(appStatsTable, stat.getLock())) {
                getLock().lock();
                if (isOpen()) {
                    insert(appStatsTable, null, row, true);
                }
                getLock().unlock();
            } else { //Update entries if necessary
                getLock().lock();
                if (isOpen()) {
                    update(appStatsTable,
                            row,
                            getContext().getResources().getString(R.string.database_where_default_id),
                            new String[]{Integer.valueOf(stat.getLock()).toString()});
                }
                getLock().unlock();
            }
        }

        // The summary cache's read lock is released only after every row has been written.
        cache.unlockRead();
        return true;
    }

    @Override
    public boolean saveWakelockSession(Sensor sensor, SampleArray samples) {
        // Unpacks the sensor into id, name, type id and hidden flag and delegates; a null sensor
        // returns false before any table is touched. The three session methods below follow the
        // same pattern.
        return (sensor == null) ? false : saveWakelockSamples(sensor.getSensorId(), sensor.getSensorName(), sensor.getSensorType().getId(), sensor.isHidden(), samples);
    }

    @Override
    public boolean saveWifilockSession(Sensor sensor, ProcessInfoList samples) {
        return (sensor == null) ? false : saveWifilockSamples(sensor.getSensorId(), sensor.getSensorName(), sensor.getSensorType().getId(), sensor.isHidden(), samples);
    }

    @Override
    public boolean saveApplicationStateSession(Sensor sensor, TaskSample samples) {
        return (sensor == null) ? false : saveApplicationStateSamples(sensor.getSensorId(), sensor.getSensorName(), sensor.getSensorType().getId(), sensor.isHidden(), samples);
    }

    @Override
    public boolean saveSensorSession(Sensor sensor, RangedEvent samples) {
        return (sensor == null) ? false : saveSensorSamples(sensor.getSensorId(), sensor.getSensorName(), sensor.getSensorType().getId(), sensor.isHidden(), samples);
    }

    @Override
    public boolean saveSensorLines(List lines) {
        //Store everything in the database
        if (lines == null) {
            // Replays every sample of every line through saveSensorSamples, one row each;
            // per-sample results are not combined, so any non-null list returns true. Each line's
            // getLock() collection supplies the samples and isPersistent() the hidden flag.
            return false;
        }

        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            MetricSeries line = (MetricSeries) iterator.next();

            //For each line, collect all the individual samples and save them
            int sensorId = line.getSeriesId();
            String sensorName = line.getName();
            int sensorType = line.getType().getId();
            boolean sensorHidden = line.isPersistent();

            List<RangedEvent> events = (List<RangedEvent>) line.getLock();
            for (Iterator eventIterator = events.iterator(); eventIterator.hasNext();) {
                RangedEvent event = (RangedEvent) eventIterator.next();

                //Save this sample
                saveSensorSamples(sensorId, sensorName, sensorType, sensorHidden, event);
            }
        }
        return true;
    }

    /**
     * Utility method to wrap table existence tests
     */
    public boolean tableExists(String[] params) {

        // Answers from rowCache; only the first lookup of a name runs the existence query, binding
        // the whole params array as its arguments, and stores the answer in a new SensorFlagCache
        // keyed by params[0]. If the database is closed no query runs and false is cached.
        // Example: the first check of an absent sample table caches false, and later checks keep
        // returning false until createTable replaces the entry.
        boolean exists = false;

        // An empty array returns false without taking the lock or touching the cache.
        if (params.length <= 0) {
            return exists;
        }

        String table = params[0];

        getLock().lock();
        SensorFlagCache sensorCache = (SensorFlagCache) rowCache.get(table);

        if (sensorCache == null) {
            exists = false;
            String query = getContext().getString(R.string.database_query_table_exists);
            Cursor cursor = null;
            if (isOpen()) {
                cursor = database.rawQuery(query, params);
            }

            if (cursor != null) {
                exists = cursor.getCount() > 0;
                cursor.close();
            }

            //Set initial cache state
            sensorCache = new SensorFlagCache(this, exists);
            rowCache.put(table, sensorCache);
        }

        exists = sensorCache.isEnabled();

        getLock().unlock();

        return exists;
    }

    @Override
    public List getSensorLinesInRange(long from, long to, long maxSamples) {
        return readSensorLines(from, to, maxSamples, true);
    }

    /**
     * Load an entire table from the database for every sensor
     */
    public List readSensorLines(long from, long to, long maxSamples, boolean samples) {
        // Rebuilds plain sensor series: each datalines row that is not APPLICATION_STATE and has a
        // table under the generic sensor prefix becomes a MetricSeries, filled from the range
        // query ordered by timestamp when samples is true. Returns null for a reversed range or a
        // missing datalines table, otherwise a list that may be empty. listAll calls it with
        // samples false to get series without data.
        if (from > to) {
            //Impossible range
            return null;
        }

        if (!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) {
            //Table doesn't exist, an empty list is not really valid
            return null;
        }

        getLock().lock();

        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(getContext().getString(R.string.database_table_datalines),
                    new String[] {getContext().getString(R.string.database_wildcard)},
                        null, null, null, null, null);
        }

        List lines = new ArrayList();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_name)));
                    int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_type)));
                    boolean hidden = false;
                    // The hidden column is optional: when getColumnIndex equals the
                    // database_invalid_column resource the flag stays false; otherwise any stored
                    // value other than database_boolean_false counts as hidden. The other readers
                    // use the same test.
                    if (cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                        hidden = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                    }

                    //Application state lines are loaded separately
                    if (type == MetricType.APPLICATION_STATE.getId()) {
                        continue;
                    }

                    //Load all the individual samples from the given timespan
                    String table = getContext().getString(R.string.database_sensor_table_prefix) + id;
                    // A datalines row whose generic-prefix table does not exist is left out of the
                    // result.
                    if (!tableExists(new String[] {table})) {
                        continue;
                    }

                    MetricSeries line = new MetricSeries(id, name, MetricType.fromId(type), hidden);

                    if (samples) {
                        Cursor datalines = database.query(table,
                                new String[] {getContext().getString(R.string.database_wildcard)},
                                getContext().getString(R.string.database_sensor_range_query),
                                new String [] {Long.toString(from), Long.toString(to), Long.toString(maxSamples)},
                                null, null, getContext().getString(R.string.database_sensor_table_timestamp_column));

                        if (datalines != null) {
                            if (datalines.getCount() > 0) {
                                while (datalines.moveToNext()) {
                                    long timestamp = datalines.getLong(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_timestamp_column)));
                                    int value = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_value_column)));
                                    int deltaValue = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_delta_column)));
                                    // The value and delta columns become the RangedEvent's second
                                    // and third arguments, matching where saveSensorSamples put
                                    // getMinValue and getMaxValue.
                                    RangedEvent sample = new RangedEvent(timestamp, value, deltaValue);
                                    line.addSample(sample, 1L);
                                }
                            }
                            datalines.close();
                        }
                    }

                    lines.add(line);
                }
            }
            cursor.close();
        }

        getLock().unlock();

        return lines;
    }

    /**
     * A field that was never set counts as closed; otherwise the handle's own state is reported,
     * so after reset or close this returns false.
     */
    @Override
    public boolean isOpen() {

        //Return false if the database hasn't been opened
        return (this.database != null ? this.database.isOpen() : false);
    }

    @Override
    public boolean saveWakelockLines(List lines) {
        //Store everything in the database
        if (lines == null) {
            // Wakelock counterpart of saveSensorLines: each line's samples are taken as
            // SampleArray and saved one by one through saveWakelockSamples, and any non-null list
            // returns true.
            return false;
        }

        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            MetricSeries line = (MetricSeries) iterator.next();

            //For each line, collect all the individual samples and save them
            int sensorId = line.getSeriesId();
            String sensorName = line.getName();
            int sensorType = line.getType().getId();
            boolean sensorHidden = line.isPersistent();

            List<SampleArray> events = (List<SampleArray>) line.getLock();
            for (Iterator eventIterator = events.iterator(); eventIterator.hasNext();) {
                SampleArray event = (SampleArray) eventIterator.next();

                //Save this sample
                saveWakelockSamples(sensorId, sensorName, sensorType, sensorHidden, event);
            }
        }
        return true;
    }

    @Override
    public List listAll() {
        // Same four-part concatenation as queryRange, but through the read methods with samples
        // false, so each series carries metadata only. The zero range passes every reversed-range
        // check because 0 is not greater than 0, and it reaches no query since no sample tables
        // are read.
        List combined = new LinkedList();

        //Sensors
        List sensors = readSensorLines(0L, 0L, 0L, false);
        if (sensors != null) {
            for (Iterator iter = sensors.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        //Wakelocks
        List wakelocks = readWakelockLines(0L, 0L, 0L, false);
        if (wakelocks != null) {
            for (Iterator iter = wakelocks.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        //Wifilocks
        List wifilocks = readWifilockLines(0L, 0L, 0L, false);
        if (wifilocks != null) {
            for (Iterator iter = wifilocks.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        //Application states
        List applicationStates = readApplicationStateLines(0L, 0L, 0L, false);
        if (applicationStates != null) {
            for (Iterator iter = applicationStates.iterator(); iter.hasNext();) {
                MetricSeries original = (MetricSeries) iter.next();

                //Copy over to the aggregate list
                MetricSeries copy = new MetricSeries(original.getSeriesId(),
                        original.getName(), original.getType(), new LinkedList(original.getLock()), original.isPersistent());
                combined.add(copy);
            }
        }

        return combined;
    }

    @Override
    public List getApplicationStatisticsInRange(long from, long to, long maxSamples) {
        return loadApplicationLines(from, to, maxSamples, true);
    }

    /**
     * Load wakelock data from the database
     */
    public List readWakelockLines(long fromMs, long toMs, long maxPoints, boolean samples) {
        // Rebuilds wakelock series: datalines rows of type WAKELOCKS become MetricSeries, and with
        // samples true each sample row's stored id list is parsed and resolved against the map
        // from loadWakelocks. Returns null for a reversed range, a missing datalines table, or
        // when the wakelock lookup cannot be loaded.
        if (fromMs > toMs) {
            //Impossible range
            return null;
        }

        if (!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) {
            //Table doesn't exist, an empty list is not really valid
            return null;
        }

        SparseArray wakelockLookup = loadWakelocks();
        if (wakelockLookup == null) {
            //No wakelocks ever recorded
            return null;
        }

        getLock().lock();

        Cursor cursor = null;
        if (isOpen()) {
            // Selects datalines rows through the database_where_default_type clause with the
            // WAKELOCKS id bound as text, so only wakelock series are read.
            cursor = database.query(getContext().getString(R.string.database_table_datalines), new String[] {getContext().getString(R.string.database_wildcard)},
                    getContext().getResources().getString(R.string.database_where_default_type), new String[] {Integer.toString(MetricType.WAKELOCKS.getId())},
                        null, null, null);
        }

        List lines = new ArrayList();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_name)));
                    int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_type)));
                    boolean hidden = false;
                    if (cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                        hidden = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                    }

                    //Load all the individual samples from the given timespan
                    MetricSeries line = new MetricSeries(id, name, MetricType.fromId(type), hidden);

                    if (samples) {
                        String table = getContext().getString(R.string.database_wakelock_sensor_table_prefix) + id;
                        // The table name mirrors saveWakelockSamples, the wakelock prefix plus the
                        // series id; fromMs, toMs and maxPoints fill the range query's three
                        // arguments.
                        Cursor datalines = database.query(table, new String[] {getContext().getString(R.string.database_wildcard)},
                                getContext().getString(R.string.database_sensor_range_query),
                                new String [] {Long.toString(fromMs), Long.toString(toMs), Long.toString(maxPoints)},
                                        null, null, getContext().getString(R.string.database_sensor_table_timestamp_column));

                        if (datalines != null) {
                            if (datalines.getCount() > 0) {
                                while (datalines.moveToNext()) {
                                    long timestamp = datalines.getLong(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_timestamp_column)));
                                    int[] locks = TrepnUtils.parseIntArray(datalines.getString(datalines.getColumnIndex(getContext().getString(R.string.database_wakelock_sensor_table_column_wakelocks))));

                                    //Rehydrate the wakelocks
                                    ProfileEntry[] wakelocks = new ProfileEntry[locks.length];
                                    for (int i = 0; i < locks.length; i++) {
                                        ProfileEntry wakelock = (ProfileEntry) wakelockLookup.get(locks[i]);

                                        //Use a placeholder for ids missing from the lookup
                                        if (wakelock == null) {
                                            // An id missing from the lookup becomes a
                                            // ProfileEntry(-1) placeholder, so the rebuilt array
                                            // keeps the stored length and order. Example: stored
                                            // ids 3 and 8 with only 3 known give entry 3 followed
                                            // by a placeholder.
                                            wakelock = new ProfileEntry(-1);
                                        }

                                        wakelocks[i] = wakelock;
                                    }

                                    SampleArray sample = new SampleArray(timestamp, wakelocks);
                                    line.addSample(sample);
                                }
                            }
                            datalines.close();
                        }
                    }
                    lines.add(line);
                }
            }
            cursor.close();
        }

        getLock().unlock();

        return lines;
    }

    @Override
    public boolean saveWifilockLines(List lines) {
        //Store everything in the database
        if (lines == null) {
            // Wifilock counterpart of saveSensorLines: each line's samples are taken as
            // ProcessInfoList and saved through saveWifilockSamples one by one.
            return false;
        }

        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            MetricSeries line = (MetricSeries) iterator.next();

            //For each line, collect all the individual samples and save them
            int sensorId = line.getSeriesId();
            String sensorName = line.getName();
            int sensorType = line.getType().getId();
            boolean sensorHidden = line.isPersistent();

            List<ProcessInfoList> events = (List<ProcessInfoList>) line.getLock();
            for (Iterator eventIterator = events.iterator(); eventIterator.hasNext();) {
                ProcessInfoList event = (ProcessInfoList) eventIterator.next();

                //Save this sample
                saveWifilockSamples(sensorId, sensorName, sensorType, sensorHidden, event);
            }
        }
        return true;
    }

    @Override
    public void close() {
        // Closes under the lock; the field keeps the closed handle, so isOpen reports false
        // afterwards until open runs again.
        getLock().lock();
        if (isOpen()) {
            database.close();
        }
        getLock().unlock();
    }

    @Override
    public List getSensorLines() {
        // Full range from 0 to Long.MAX_VALUE with 1 as the range query's third argument;
        // getWakelockLines, getWifilockLines, getApplicationStateLines and
        // getApplicationStatistics use the same arguments.
        return getSensorLinesInRange(0L, Long.MAX_VALUE, 1L);
    }

    public List getWakelockLinesInRange(long from, long to, long maxSamples) {
        return readWakelockLines(from, to, maxSamples, true);
    }

    /**
     * Load wifilock data from the database
     */
    public List readWifilockLines(long fromMs, long toMs, long maxPoints, boolean samples) {
        // Mirror of readWakelockLines for WIFILOCKS rows, wifilock sample tables and the map from
        // loadWifilocks. Here the lookup is loaded before the datalines check, so a missing
        // wifilock lookup table returns null even when datalines exists.
        if (fromMs > toMs) {
            //Impossible range
            return null;
        }

        SparseArray wifilockLookup = loadWifilocks();
        if (wifilockLookup == null) {
            //No wifilocks ever recorded
            return null;
        }

        if (!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) {
            //Table doesn't exist, an empty list is not really valid
            return null;
        }

        getLock().lock();

        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(getContext().getString(R.string.database_table_datalines),
                    new String[] {getContext().getString(R.string.database_wildcard)},
                        getContext().getResources().getString(R.string.database_where_default_type),
                            new String[] {Integer.toString(MetricType.WIFILOCKS.getId())},
                                null, null, null);
        }

        List lines = new ArrayList();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_name)));
                    int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_type)));
                    boolean hidden = false;
                    if (cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                        hidden = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                    }

                    //Load all the individual samples from the given timespan
                    MetricSeries line = new MetricSeries(id, name, MetricType.fromId(type), hidden);

                    if (samples) {
                        String table = getContext().getString(R.string.database_wifilock_sensor_table_prefix) + id;
                        Cursor datalines = database.query(table,
                                new String[] {getContext().getString(R.string.database_wildcard)},
                                    getContext().getString(R.string.database_sensor_range_query),
                                    new String [] {Long.toString(fromMs), Long.toString(toMs), Long.toString(maxPoints)},
                                            null, null, getContext().getString(R.string.database_sensor_table_timestamp_column));

                        if (datalines != null) {
                            if (datalines.getCount() > 0) {
                                while (datalines.moveToNext()) {
                                    long timestamp = datalines.getLong(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_timestamp_column)));
                                    int[] locks = TrepnUtils.parseIntArray(datalines.getString(datalines.getColumnIndex(getContext().getString(R.string.database_wifilock_sensor_table_column_wifilocks))));

                                    //Rehydrate the wifilocks
                                    ProcessInfo[] wifilocks = new ProcessInfo[locks.length];
                                    for (int i = 0; i < locks.length; i++) {
                                        ProcessInfo wifilock = (ProcessInfo) wifilockLookup.get(locks[i]);

                                        //Use a placeholder for ids missing from the lookup
                                        if (wifilock == null) {
                                            // Unknown ids become ProcessInfo(-1) placeholders,
                                            // keeping the array length equal to the number of
                                            // stored ids.
                                            wifilock = new ProcessInfo(-1);
                                        }

                                        wifilocks[i] = wifilock;
                                    }

                                    ProcessInfoList sample = new ProcessInfoList(timestamp, wifilocks);
                                    line.addSample(sample);
                                }
                            }
                            datalines.close();
                        }
                    }
                    lines.add(line);
                }
            }
            cursor.close();
        }

        getLock().unlock();

        return lines;
    }

    @Override
    public boolean saveApplicationStateLines(List lines) {
        // Application state counterpart of saveSensorLines: each sample is taken as TaskSample and
        // saved through saveApplicationStateSamples, which itself skips samples without a task.
        if (lines == null) {
            return false;
        }

        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            MetricSeries line = (MetricSeries) iterator.next();

            //For each line, collect all the individual samples and save them
            int sensorId = line.getSeriesId();
            String sensorName = line.getName();
            int sensorType = line.getType().getId();
            boolean sensorHidden = line.isPersistent();

            List<TaskSample> events = (List<TaskSample>) line.getLock();
            for (Iterator eventIterator = events.iterator(); eventIterator.hasNext();) {
                TaskSample event = (TaskSample) eventIterator.next();

                //Save this sample
                saveApplicationStateSamples(sensorId, sensorName, sensorType, sensorHidden, event);
            }
        }
        return true;
    }

    @Override
    public List getWakelockLines() {
        return getWakelockLinesInRange(0L, Long.MAX_VALUE, 1L);
    }

    public List getWifilockLinesInRange(long from, long to, long maxSamples) {
        return readWifilockLines(from, to, maxSamples, true);
    }

    /**
     * Load application state sensor data from the database
     */
    public List readApplicationStateLines(long from, long to, long maxSamples, boolean samples) {
        // Rebuilds application state series from datalines rows of type APPLICATION_STATE. When a
        // series' table exists, each sample row is joined to a TaskInfo, through the state id
        // column and the map from loadApplicationStates when that column exists, otherwise through
        // a TaskInfo built from the value column. Returns null for a reversed range or a missing
        // datalines table.
        if (from > to) {
            //Impossible range
            return null;
        }

        if (!tableExists(new String[] {getContext().getString(R.string.database_table_datalines)})) {
            //Table doesn't exist, an empty list is not really valid
            return null;
        }

        getLock().lock();

        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(getContext().getString(R.string.database_table_datalines),
                    new String[] {getContext().getString(R.string.database_wildcard)},
                        getContext().getResources().getString(R.string.database_where_default_type),
                            new String[] {Integer.toString(MetricType.APPLICATION_STATE.getId())},
                                null, null, null);
        }

        List lines = new ArrayList();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                    String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_name)));
                    int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_type)));
                    boolean hidden = false;
                    if (cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                        hidden = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_datalines_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                    }

                    //Load all the individual samples from the given timespan
                    MetricSeries line = new MetricSeries(id, name, MetricType.fromId(type), hidden);

                    String table = getContext().getString(R.string.database_sensor_table_prefix) + id;

                    if (tableExists(new String[] {table})) {
                        //We need to read off each of the state identifiers in turn
                        SparseArray states = loadApplicationStates();
                        if (states == null) {
                            return null;
                        }

                        if (samples) {
                            Cursor datalines = database.query(table,
                                    new String[] {getContext().getString(R.string.database_wildcard)},
                                    getContext().getString(R.string.database_sensor_range_query),
                                    new String[] {Long.toString(from), Long.toString(to), Long.toString(maxSamples)},
                                            null, null, getContext().getString(R.string.database_sensor_table_timestamp_column));

                            if (datalines != null) {
                                if (datalines.getCount() > 0) {
                                    while (datalines.moveToNext()) {
                                        long timestamp = datalines.getLong(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_timestamp_column)));
                                        TaskInfo state = null;
                                        // The column check runs per row. Without a state id column
                                        // the value column supplies both TaskInfo arguments, e.g.
                                        // a value of 6 gives TaskInfo(6, 6).
                                        boolean hasTaskId = datalines.getColumnIndex(getContext().getString(R.string.database_application_state_sensor_table_column_state_id)) != getContext().getResources().getInteger(R.integer.database_invalid_column);
                                        if (hasTaskId) {
                                            //Read off the state ID
                                            int stateId = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_application_state_sensor_table_column_state_id)));

                                            //Look up that appstate in the application state map
                                            state = (TaskInfo) states.get(stateId);
                                        } else {
                                            int id2 = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_value_column)));
                                            state = new TaskInfo(id2, id2);
                                        }

                                         TaskSample sample = null;
                                        // A state id absent from the map leaves state null and the
                                        // row is dropped instead of being added with a
                                        // placeholder, unlike the wakelock and wifilock readers.
                                        if (state != null) {
                                            sample = new TaskSample(timestamp, state);
                                        }

                                        if (sample != null) {
                                            line.addSample(sample);
                                        }
                                    }
                                }
                                datalines.close();
                            }
                        }
                    } else {

                        String namedTable = getContext().getString(R.string.database_sensor_table_prefix) + id;

                        //Check to see if the table of the appropriate name exists
                        if (tableExists(new String[] {namedTable})) {
                            if (samples) {
                                Cursor datalines = database.query(namedTable,
                                        new String[] {getContext().getString(R.string.database_wildcard)},
                                        getContext().getString(R.string.database_sensor_range_query),
                                        new String[] {Long.toString(from), Long.toString(to), Long.toString(maxSamples)},
                                                null, null, getContext().getString(R.string.database_sensor_table_timestamp_column));

                                if (datalines != null) {
                                    if (datalines.getCount() > 0) {
                                        while (datalines.moveToNext()) {
                                            long timestamp = datalines.getLong(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_timestamp_column)));
                                            int stateId = datalines.getInt(datalines.getColumnIndex(getContext().getString(R.string.database_sensor_table_value_column)));

                                            TaskInfo state = new TaskInfo(-1, stateId);
                                            line.addSample(new TaskSample(timestamp, state));
                                        }
                                    }
                                    datalines.close();
                                }
                            }
                        } else {
                            continue;
                        }
                    }

                    lines.add(line);
                }
            }
            cursor.close();
        }

        getLock().unlock();

        return lines;

    }

    @Override
    public boolean saveApplicationStatistics(List statistics) {
        //Store everything in the database
        if (statistics == null) {
            // Each line is treated as one app: a fresh AppStats(uid, name) identifies it, and
            // every UsageSample in the line goes through saveApplicationStatistic, which writes
            // the app row from that AppStats on the first sample only.
            return false;
        }

        for (Iterator iterator = statistics.iterator(); iterator.hasNext();) {
            MetricSeries line = (MetricSeries) iterator.next();

            //Get the id of the application
            int uid = line.getSeriesId();
            String name = line.getName();
            AppStats stats = new AppStats(uid, name);

            List<UsageSample> events = (List<UsageSample>) line.getLock();
            for (Iterator eventIterator = events.iterator(); eventIterator.hasNext();) {
                UsageSample event = (UsageSample) eventIterator.next();

                //Save this sample
                saveApplicationStatistic(stats, event);
            }
        }
        return true;
    }

    @Override
    public List getWifilockLines() {
        return getWifilockLinesInRange(0L, Long.MAX_VALUE, 1L);
    }

    public List getApplicationStateLinesInRange(long from, long to, long maxSamples) {
        return readApplicationStateLines(from, to, maxSamples, true);
    }

    @Override
    public List getApplicationStateLines() {
        return getApplicationStateLinesInRange(0L, Long.MAX_VALUE, 1L);
    }

    @Override
    public List getApplicationStatistics() {
        return getApplicationStatisticsInRange(0L, Long.MAX_VALUE, 1L);
    }

    @Override
    public StatsHolder loadStatistics() {
        // Rebuilds a StatsHolder from the statistics tables: sensor statistics, then per-state
        // event statistics, then per-application summaries, then the tune-up kit integer counters
        // matched by label. Returns null only when the sensor statistics table is missing; every
        // later part is skipped when its table is absent. The lock is held from the first query to
        // the end.
        String table = getContext().getString(R.string.database_table_statistics);
        if (!tableExists(new String[] {table})) {
            return null;
        }

        StatsHolder stats = new StatsHolder();

        //Load basic sensor, event and status data
        Cursor cursor = null;

        getLock().lock();
        if (isOpen()) {
            cursor = database.query(table,
                    new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
        }

        if ((cursor != null) && (cursor.getCount() > 0)) {
            //Load all single valued statistics from each column in the table
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_name)));
                int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_type)));
                double sum = cursor.getDouble(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_total)));
                int sampleCount = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_num_points)));
                long minTimestamp = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_min)));
                long maxTimestamp = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_max)));
                double maxValue = cursor.getDouble(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_max_value)));

                //We don't want integer zero or one, we want boolean true or false
                boolean hidden = false;

                if (cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    hidden = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                }

                // The stored hidden flag is inverted back into the visibility argument, undoing
                // the inversion in saveStatistics.
                SensorStatistics stat = new SensorStatistics(id, name, MetricType.fromId(type), sum, sampleCount, minTimestamp, maxTimestamp, maxValue, !hidden);

                //Add to the aggregate statistics object
                stats.getSensorStats().putStatistics(stat);
            }
            cursor.close();
            cursor = null;
        }

        //Next, load any application state information
        String stateTable = getContext().getString(R.string.database_table_application_state);
        Cursor stateCursor = null;
        // Each optional table is queried only when the database is open and tableExists reports
        // it; tableExists locks the already held reentrant lock again.
        if (isOpen() && tableExists(new String[] {stateTable})) {
            stateCursor = database.query(stateTable,
                    new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
        }

        if ((stateCursor != null) && (stateCursor.getCount() > 0)) {
            //Load all single valued statistics from each column in the table
            while (stateCursor.moveToNext()) {
                int id = stateCursor.getInt(stateCursor.getColumnIndex(getContext().getString(R.string.database_column_id)));

                boolean hasValueColumn = stateCursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_value)) != getContext().getResources().getInteger(R.integer.database_invalid_column);
                // Same fallback as loadApplicationStates: the value column when present, otherwise
                // the id.
                int value = hasValueColumn ? stateCursor.getInt(stateCursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_value))) :
                    stateCursor.getInt(stateCursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                String description = stateCursor.getString(stateCursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_description)));
                long startTime = stateCursor.getLong(stateCursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_start_time)));
                long endTime = stateCursor.getLong(stateCursor.getColumnIndex(getContext().getString(R.string.database_app_state_column_end_time)));

                //Query the table to get the data lines
                String stateStatsTable = String.format(getContext().getString(R.string.database_table_application_state_statistics), id);
                Cursor stateStatsCursor = null;
                if (isOpen() && tableExists(new String[] {stateStatsTable})) {
                    stateStatsCursor = database.query(stateStatsTable,
                            new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
                }

                //Load all single valued statistics from each column in the table
                StatisticsRegistry eventStats = new StatisticsRegistry();

                if ((stateStatsCursor != null) && (stateStatsCursor.getCount() > 0)) {
                    while (stateStatsCursor.moveToNext()) {
                        int statId = stateStatsCursor.getInt(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                        String name = stateStatsCursor.getString(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_name)));
                        int type = stateStatsCursor.getInt(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_type)));
                        float sum = stateStatsCursor.getFloat(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_total)));
                        int sampleCount = stateStatsCursor.getInt(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_num_points)));
                        long minTimestamp = stateStatsCursor.getLong(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_min)));
                        long maxTimestamp = stateStatsCursor.getLong(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_max)));
                        float maxValue = stateStatsCursor.getFloat(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_max_value)));

                        //We don't want integer zero or one, we want boolean true or false
                        boolean hidden = false;

                        if (stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                            hidden = stateStatsCursor.getInt(stateStatsCursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                        }

                        SensorStatistics stat = new SensorStatistics(statId, name, MetricType.fromId(type), sum, sampleCount, minTimestamp, maxTimestamp, maxValue, !hidden);
                        eventStats.putStatistics(stat);
                    }

                    //Add this set of event statistics
                    stats.getEventStats().putStats(new TaskInfo(id, value, description, startTime, endTime), eventStats);
                }
            }
            stateCursor.close();
        }

        if ((cursor != null) && !cursor.isClosed() && (cursor.getCount() > 0)) {
            //Load all single valued statistics from each column in the table
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                String name = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_name)));
                int type = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_type)));
                float sum = cursor.getFloat(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_total)));
                int sampleCount = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_num_points)));
                long minTimestamp = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_min)));
                long maxTimestamp = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_max)));
                float maxValue = cursor.getFloat(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_max_value)));

                //We don't want integer zero or one, we want boolean true or false
                boolean hidden = false;

                if (cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_hidden)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    hidden = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_statistics_table_column_hidden))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                }

                SensorStatistics stat = new SensorStatistics(id, name, MetricType.fromId(type), sum, sampleCount, minTimestamp, maxTimestamp, maxValue, !hidden);

                //Add to the aggregate statistics object
                stats.getSensorStats().putStatistics(stat);
            }
        }

        //Finally, load the summary statistics for all applications
        Cursor appCursor = null;

        String appStatsTable = getContext().getString(R.string.database_table_application_statistics);
        if (isOpen() && tableExists(new String[] {appStatsTable})) {
            appCursor = database.query(appStatsTable,
                    new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
        }

        if ((appCursor != null) && (appCursor.getCount() > 0)) {
            //Load all single valued statistics from each column in the table
            while (appCursor.moveToNext()) {
                //Read off all the other double/long fields
                int id = appCursor.getInt(appCursor.getColumnIndex(getContext().getString(R.string.database_column_id)));
                String packageName = appCursor.getString(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_package_name)));
                String label = appCursor.getString(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_name)));
                float processorPercent = appCursor.getFloat(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_cpu_usage)));
                float processorPercentTotal = appCursor.getFloat(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_cpu_usage_total)));
                int threadCount = appCursor.getInt(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_num_threads)));
                long virtualMemorySize = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_virtual_memory_size)));
                long virtualMemorySizeTotal = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_virtual_memory_size_total)));
                long virtualMemorySizeMax = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_virtual_memory_size_max)));
                long residentSetSize = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_resident_set_size)));
                long residentSetSizeTotal = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_resident_set_size_total)));
                long residentSetSizeMax = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_resident_set_size_max)));
                long totalSamples = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_column_num_points)));

                //Network data
                long otherBytesSent = -1;
                // The four network columns are optional and default to -1 when the table lacks
                // them.
                if (appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_other_bytes_sent)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    otherBytesSent = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_other_bytes_sent)));
                }
                long otherBytesReceived = -1;
                if (appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_other_bytes_received)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    otherBytesReceived = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_other_bytes_received)));
                }
                long mobileBytesSent = -1;
                if (appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_mobile_bytes_sent)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    mobileBytesSent = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_mobile_bytes_sent)));
                }
                long mobileBytesReceived = -1;
                if (appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_mobile_bytes_received)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    mobileBytesReceived = appCursor.getLong(appCursor.getColumnIndex(getContext().getString(R.string.database_application_statistics_table_mobile_bytes_received)));
                }

                // Arguments follow the column order written by saveStatistics, with the network
                // values passed as mobile sent, mobile received, other sent, other received.
                AppStats stat = new AppStats(id, packageName, label, processorPercent, processorPercentTotal, threadCount, virtualMemorySize, virtualMemorySizeTotal, virtualMemorySizeMax, residentSetSize, residentSetSizeTotal,
                        residentSetSizeMax, totalSamples, mobileBytesSent, mobileBytesReceived, otherBytesSent, otherBytesReceived);

                stats.getSummaryStats().put(stat);
            }
            appCursor.close();
        }

        //Load the absolute min and max values for key metrics
        SampleCounters timeStats = new SampleCounters();
        String tuneupStatsTable = getContext().getString(R.string.database_table_tuneupkit_statistics);

        if (tableExists(new String[] {tuneupStatsTable})) {
            if (isOpen()) {
                cursor = database.query(tuneupStatsTable, new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
            }

            if ((cursor != null) && (cursor.getCount() > 0)) {
                String name = getContext().getString(R.string.database_tuneupkit_statistics_table_column_name);
                String value = getContext().getString(R.string.database_tuneupkit_statistics_table_column_value);
                getContext().getString(R.string.database_tuneupkit_statistics_table_column_type);

                //Load all single valued statistics from each column in the table
                while (cursor.moveToNext()) {
                    // Rows are matched by the name column against the label resources
                    // saveTuneupKitStatistics wrote; average rows match no branch and are ignored.
                    String entryName = cursor.getString(cursor.getColumnIndex(name));
                    String entryValue = cursor.getString(cursor.getColumnIndex(value));

                    // A value that is not an integer, or a null name, throws and the catch skips
                    // just that row, leaving its counter at the default.
                    try {
                        if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_cpu_load_max))) {
                            timeStats.setCpuLoadMax(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_gpu_load_max))) {
                            timeStats.setGpuLoadMax(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_power_peak))) {
                            timeStats.setPowerPeak(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_initial))) {
                            timeStats.setProcessorTempInitial(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_peak))) {
                            timeStats.setProcessorTempPeak(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_processor_temp_min))) {
                            timeStats.setProcessorTempMin(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_screen_brightness_last))) {
                            timeStats.setScreenBrightnessLast(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_battery_status_initial))) {
                            // Reverses the status label mapping; a stored label matching none of
                            // the five known ones, such as the not-available label, becomes -1.
                            int statusValue = -1;
                            if (entryValue.equals(getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_not_charging))) {
                                statusValue = getContext().getResources().getInteger(R.integer.battery_status_not_charging);
                            } else if (entryValue.equals(getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_usb_charging))) {
                                statusValue = getContext().getResources().getInteger(R.integer.battery_status_usb_charging);
                            } else if (entryValue.equals(getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_ac_charging))) {
                                statusValue = getContext().getResources().getInteger(R.integer.battery_status_ac_charging);
                            } else if (entryValue.equals(getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_wireless_charging))) {
                                statusValue = getContext().getResources().getInteger(R.integer.battery_status_wireless_charging);
                            } else if (entryValue.equals(getContext().getResources().getString(R.string.tuneupkit_report_value_battery_status_charging))) {
                                statusValue = getContext().getResources().getInteger(R.integer.battery_status_charging);
                            }
                            timeStats.setBatteryStatusInitial(statusValue);
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_battery_level_initial))) {
                            timeStats.setBatteryLevelInitial(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_system_memory_initial))) {
                            timeStats.setSystemMemoryInitial(Integer.parseInt(entryValue));
                        } else if (entryName.equals(getContext().getResources().getString(R.string.tuneupkit_report_label_system_memory_peak))) {
                            timeStats.setSystemMemoryPeak(Integer.parseInt(entryValue));
                        }
                    } catch(Exception e) {
                        //Ignored
                    }
                }
                cursor.close();
            }

            stats.setTimeStats(timeStats);
        }

        getLock().unlock();

        //Return the complete stats object
        return stats;
    }

    /**
     * Retrieve the metadata from the database
     */
    @Override
    public ProfileSession loadMetadata() {
        // Reads the first metadata row into a ProfileSession whose file is the database's own
        // path. Returns null when the table is missing, the database is closed, or the table is
        // empty. Optional columns fall back to defaults: session id -1, empty strings for text,
        // the show-deltas preference from AppPreferences, the show-app-stats default from
        // resources, and false for network statistics support.
        String table = getContext().getString(R.string.database_table_metadata);
        if (!tableExists(new String[] {table})) {
            return null;
        }
        ProfileSession metadata = null;

        Cursor cursor = null;

        getLock().lock();
        if (isOpen()) {
            cursor = database.query(table, new String[] {getContext().getString(R.string.database_wildcard)},
                    null, null, null, null, null);
        }

        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToNext()) {
                long sessionId = -1;
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_session_id)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    sessionId = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_session_id)));
                }

                long startTime = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_start_time)));
                long duration = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_duration)));
                int numSamples = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_num_points)));
                String applicationName = "";
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_application_name)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    applicationName = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_application_name)));
                }
                String packageName = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_package_name)));
                String appVersion = "";
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_version)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    appVersion = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_version)));
                }

                // The current preference applies only when the show-deltas column is missing; a
                // stored flag takes its place otherwise.
                boolean showDeltas = AppPreferences.getInstance().shouldShowDeltas(getContext());
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_show_deltas)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    showDeltas = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_show_deltas))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                }

                boolean showAppStats = getContext().getResources().getBoolean(R.bool.preferences_general_default_show_app_stats);
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_show_per_application_statistics)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    showAppStats = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_show_per_application_statistics))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                }

                boolean appStatsSupported = false;
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_per_application_network_statistics_supported)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    appStatsSupported = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_per_application_network_statistics_supported))) != getContext().getResources().getInteger(R.integer.database_boolean_false);
                }

                String deviceTimezoneSetting = "";
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_device_timezone_setting)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    deviceTimezoneSetting = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_device_timezone_setting)));
                }

                String appCategory = "";
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_app_category)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    appCategory = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_app_category)));
                }

                String gameCategory = "";
                if (cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_game_category)) != getContext().getResources().getInteger(R.integer.database_invalid_column)) {
                    gameCategory = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_metadata_table_column_game_category)));
                }

                File session;
                // Ties the returned session to the file the metadata came from.
                session = new File(database.getPath());

                metadata = new ProfileSession(session, sessionId, startTime, duration, numSamples, applicationName, packageName,
                        appVersion, showDeltas, showAppStats, appStatsSupported, deviceTimezoneSetting, appCategory, gameCategory);
            }
        }

        getLock().unlock();

        return metadata;
    }

    /**
     * Retrieve the device info from the database
     */
    @Override
    public DeviceInfo loadDeviceInfo() {
        // Reads the first row of the device info table into DeviceInfo; null when the table is
        // missing, the database is closed, or there are no rows. The id column is not read because
        // saveDeviceInfo keeps its row under the default id.
        DeviceInfo deviceInfo = null;
        String table = getContext().getString(R.string.database_table_device_info);
        if (!tableExists(new String[] {table})) {
            return null;
        }

        getLock().lock();
        Cursor cursor = null;
        if (isOpen()) {
            cursor = database.query(table, new String[] {getContext().getString(R.string.database_wildcard)}, null, null, null, null, null);
        }

        if ((cursor != null) && (cursor.getCount()) > 0) {
            if (cursor.moveToNext()) {
                String manufacturer = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_device_info_table_column_manufacturer)));
                String model = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_device_info_table_column_model)));
                String chipset = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_device_info_table_column_chipset)));
                String androidVersion = cursor.getString(cursor.getColumnIndex(getContext().getString(R.string.database_device_info_table_column_android_version)));
                int numCpus = cursor.getInt(cursor.getColumnIndex(getContext().getString(R.string.database_device_info_table_column_num_cpus)));
                long totalMemory = cursor.getLong(cursor.getColumnIndex(getContext().getString(R.string.database_device_info_table_column_total_memory)));
                deviceInfo = new DeviceInfo(manufacturer, model, chipset, androidVersion, numCpus, totalMemory);
            }
        }

        getLock().unlock();

        return deviceInfo;
    }

    @Override
    public AccessMode getMode() {
        return mode;
    }

    /**
     * Constructor for the database helper
     */
    public DatabaseHelper(Context context, String dbName) {
        // Passes no cursor factory and the database_version resource as the schema version;
        // SQLiteOpenHelper opens nothing until getReadableDatabase or getWritableDatabase, which
        // open calls.
        super(context, dbName, null, context.getResources().getInteger(R.integer.database_version));
        this.context = context;
    }

    /**
     * Nothing is built when the file is created: each table is made by createTable the first time
     * a save needs it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Tables are created on demand
    }

    /**
     * A version change leaves existing tables as they are; the readers cope with missing columns
     * by comparing getColumnIndex with the invalid-column resource.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Tables are created on demand
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        //Switch database to write-ahead logging mode
        Cursor cursor = database.rawQuery(getContext().getResources().getString(R.string.database_query_wal), null);
        cursor.moveToFirst();
        // attempts counts re-issued queries and is capped by the
        // database_journal_mode_switch_timeout resource; each pass closes the previous cursor
        // before the next rawQuery, and the last cursor is closed after the loop.
        int attempts = 0;

        //Re-run the query while the reported journal mode is WAL, up to the timeout
        while (attempts < getContext().getResources().getInteger(R.integer.database_journal_mode_switch_timeout) && cursor.moveToNext()) {
            String journalMode = cursor.getString(cursor.getColumnIndex(getContext().getResources().getString(R.string.database_column_journal_mode)));
            // A reported mode other than the WAL constant, compared case-insensitively, ends the
            // loop early.
            if (!journalMode.equalsIgnoreCase(getContext().getResources().getString(R.string.database_constant_wal))) {
                break;
            }

            if (cursor != null) {
                cursor.close();
            }
            cursor = database.rawQuery(getContext().getResources().getString(R.string.database_query_wal), null);
            attempts++;
        }

        cursor.close();
    }
}
