/*
 * Writes one profiling session to a single comma-separated text file by reading data through
 * StorageManager's callbacks and appending one section after another to the same writer. The
 * sections come in a fixed order: a session summary, a timeline of metric and event series aligned
 * by sample index, wakelock rows, wifilock rows, per-process samples and statistics. Most sections
 * end with a blank line so they stay apart in the file. The session summary, timeline and process
 * sections write nothing when TrepnService has no context. Any IOException stops the export, and
 * the save call reports false.
 */
package com.sysalix.trepn.export;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProcessInfo;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.ProfileEntry;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.SampleCache;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Instances hold no fields; saveToFile creates one only so that it can call the section writers on
 * it.
 */
public class CsvExporter {
    private static final String TAG = CsvExporter.class.getSimpleName();
    /**
     * Column names for the session summary, joined with commas in writeAppInfo; their order must
     * match the five values written there: label, package, start time, duration and dataset file
     * name.
     */
    private static final String[] HEADERS = new String[] {
            "App", "Package", "Start Time", "Duration", "Filename"
    };

    /**
     * Returns true once every section has been written and the writer closed; on an IOException it
     * logs the exception and returns false. FileWriter creates or truncates the file, so any
     * sections already written before a failure stay in it.
     */
    public static boolean saveToFile(String filename) {
        CsvExporter exporter = new CsvExporter();
        BufferedWriter out;
        try {
            out = new BufferedWriter(new FileWriter(filename));
            // The call order fixes the order of sections in the file; each writer adds its own
            // trailing blank line where it has one.
            exporter.writeAppSection(out);
            exporter.writeTimeline(out);
            exporter.writeWakelocks(out);
            exporter.writeWifilocks(out);
            exporter.writeProcessSamples(out);
            exporter.writeStatistics(out);
            // Closing flushes the BufferedWriter; any buffered tail of the output reaches the file
            // only here.
            out.close();
        } catch (IOException e) {
            Log.w(TAG, e);
            return false;
        }

        return true;
    }

    private void writeAppSection(BufferedWriter out) throws IOException {
        writeAppInfo(out);
    }

    /**
     * Builds the header row and one data row as strings, then writes both plus a blank line in one
     * write. Nothing is written when there is no service context or the snapshot session is null.
     */
    private void writeAppInfo(BufferedWriter out) throws IOException {
        ProfileSession session = StorageManager.getCallbacks().getSnapshot();
        if (TrepnService.getContext() != null && session != null) {
            int entry;
            String buffer;
            String actionBreak = "\n";
            Context context = TrepnService.getContext();
            // The header text is appended to the empty_string resource, so the final output starts
            // with whatever that resource holds.
            String sessionInfo = context.getResources().getString(R.string.empty_string);
            // Create headers.
            if (HEADERS.length > 0) {
                buffer = sessionInfo;
                buffer += HEADERS[0];
                for (entry = 1; entry < HEADERS.length; entry++) {
                    buffer += ",";
                    buffer += HEADERS[entry];
                }
                buffer += actionBreak;
                sessionInfo = buffer;
            }

            // Store all the data from the session entry.
            buffer = context.getResources().getString(R.string.empty_string);
            String datasetName = "";
            // The Filename column stays an empty quoted cell when the session has no database
            // file.
            if (session.getDatabaseFile() != null) {
                datasetName = session.getDatabaseFile().getName();
            }
            // The label is wrapped in quotes so that a comma inside it stays in one cell; the
            // package column below is written without quotes.
            buffer += "\"" + TrepnUtils.getAppLabel(context, session.getPackageName()) + "\"" + ",";
            String packageName;
            // A null package name stands for a session not tied to one app, and the
            // system_app_name resource text is written in its place.
            if (session.getPackageName() == null) {
                packageName = context.getResources().getString(R.string.system_app_name);
            } else {
                packageName = session.getPackageName();
            }
            buffer += packageName;
            // The date pattern contains a comma, so the value is quoted to keep it in one cell;
            // the duration and file name are quoted the same way.
            buffer += ",\"" + DateFormat.format("MMM d, yyyy @ hh:mm:ss a", session.getDate()) + "\"";
            buffer += ",\"" + session.formatLongDuration() + "\"";
            buffer += ",\"" + datasetName + "\"";
            buffer += actionBreak;

            // Write the buffered data to stream out.
            buffer = sessionInfo + buffer + actionBreak;
            out.write(buffer);
        }
    }

    /**
     * Writes one header row, then one row per sample index across all record series. Rows line up
     * by index, not by timestamp, so each series carries its own Time column. Event series from
     * getEvents add three columns each to the right of the record series.
     */
    private void writeTimeline(BufferedWriter out) throws IOException {
        if (TrepnService.getContext() != null) {
            String scaleFormat;
            Context context = TrepnService.getContext();
            String buffer = context.getResources().getString(R.string.empty_string);
            List<MetricSeries> series = (List<MetricSeries>) StorageManager.getCallbacks().getRecords();
            ProfileSession session = StorageManager.getCallbacks().getSnapshot();
            for (MetricSeries list : series) {
                list.lockRead();
                String entry = MetricType.TIME.getUnitSuffix();
                scaleFormat = "Time " + entry;
                // In detailed mode with deltas shown, an electrical series gets two value columns,
                // Raw and Delta, and every other series gets one. Outside that mode every series
                // gets one value column. Each series also has its own Time column.
                if (AppPreferences.getInstance().getGeneralSettings().isDetailedEnabled()
                        && session != null && session.isShowDeltas()) {
                    if (list.getType().isElectrical()) {
                        scaleFormat += "," + "\"" + list.getName() + list.getType().getUnitSuffix()
                                + " (Raw)" + "\"";
                        scaleFormat += "," + "\"" + list.getName() + list.getType().getUnitSuffix()
                                + " (Delta)" + "\"";
                    } else {
                        scaleFormat += "," + "\"" + list.getName() + list.getType().getUnitSuffix()
                                + "\"";
                    }
                } else {
                    scaleFormat += "," + "\"" + list.getName() + list.getType().getUnitSuffix() + "\"";
                }
                // A comma follows each series' group of headers, so the header row ends with a
                // trailing comma.
                buffer += scaleFormat;
                buffer += ",";
                list.unlockRead();
            }
            // Each event series adds a Time column, a column named after the series and a
            // Description column.
            List<MetricSeries> metaList = (List<MetricSeries>) StorageManager.getCallbacks().getEvents();
            if (metaList != null) {
                for (MetricSeries list : metaList) {
                    list.lockRead();
                    String entry = MetricType.TIME.getUnitSuffix();
                    scaleFormat = "Time " + entry;
                    scaleFormat += "," + "\"" + list.getName() + list.getType().getUnitSuffix() + "\"";
                    scaleFormat += ",Description";
                    buffer += scaleFormat;
                    buffer += ",";
                    list.unlockRead();
                }
            }
            buffer += "\n";
            out.write(buffer);

            // Used to determine if there are still entries that need to be written.
            boolean hasElements = true;

            // This will iterate through all the samples and write them out one-by-one. It continues
            // until we reach a point where all the samples in the series have a null value at
            // the same index.
            int idx = 0;
            // Each pass writes one row for index idx. Only the record series set hasElements, so
            // the loop ends after the first index at which none of them has a sample; event series
            // past that index are not written.
            while (hasElements) {
                buffer = context.getResources().getString(R.string.empty_string);
                hasElements = false;

                for (MetricSeries list : series) {
                    list.lockRead();
                    // You cannot be positive if the list will have elements for the index, so we get
                    // the value at risk of an exception.
                    RangedEvent data = null;
                    try {
                        // get past the end of the list throws IndexOutOfBoundsException. The
                        // exception is swallowed and the sample is treated as absent, so a shorter
                        // series gives blank cells instead of ending the row.
                        data = (RangedEvent) list.getLock().get(idx);
                    } catch (IndexOutOfBoundsException e) {
                    }

                    // If the series returns a valid value, write it out.
                    if (data != null) {
                        long time = data.getTimestamp();

                        // In detailed mode the series' own column gets getMinValue, and an
                        // electrical series also writes getMaxValue under its Delta column.
                        // Otherwise only getMaxValue is written after the time.
                        if (AppPreferences.getInstance().getGeneralSettings().isDetailedEnabled()
                                && session != null && session.isShowDeltas()) {
                            buffer += time + ",";
                            buffer += data.getMinValue() + ",";
                            if (list.getType().isElectrical()) {
                                buffer += data.getMaxValue() + ",";
                            }
                        } else {
                            buffer += time + ",";
                            buffer += data.getMaxValue() + ",";
                        }
                        hasElements = true;
                    } else {
                        // For a missing sample, empty cells take the place of the Time and value
                        // columns, plus one more for the Delta column of an electrical series in
                        // detailed mode. This keeps every later column under its header.
                        buffer += ",";
                        buffer += "";
                        buffer += ",";
                        if (list.getType().isElectrical() && AppPreferences.getInstance()
                                .getGeneralSettings().isDetailedEnabled() && session != null
                                && session.isShowDeltas()) {
                            buffer += ",";
                        }
                    }
                    list.unlockRead();
                }

                // Event cells are timestamp, task uid and task name, filling the Time, series and
                // Description columns. When the sample has no task, they fall back to 0 and an
                // empty name.
                for (MetricSeries metaSeriesBuffer : metaList) {
                    TaskInfo event;
                    metaSeriesBuffer.lockRead();
                    // You cannot be positive if the list will have elements for the index, so we get
                    // the value at risk of an exception.
                    TaskSample data = null;
                    try {
                        data = (TaskSample) metaSeriesBuffer.getLock().get(idx);
                    } catch (IndexOutOfBoundsException e) {
                    }

                    if (data != null) {
                        scaleFormat = buffer;
                        scaleFormat += data.getTimestamp();
                        scaleFormat += ",";
                        event = data.getTask();
                        scaleFormat += event != null ? event.getUid() :
                                0;
                        scaleFormat += ",";
                        scaleFormat += event != null ? event.getName() :
                                "";
                        scaleFormat += ",";

                        buffer = scaleFormat;
                    } else {
                        // Three empty cells keep the three event columns aligned when this series
                        // has no sample at idx.
                        buffer += ",,,";
                    }
                    metaSeriesBuffer.unlockRead();
                }

                buffer += "\n";

                out.write(buffer);

                idx++;
            }
            // Blank line that separates the timeline from the next section.
            out.write("\n");
        }
    }

    /**
     * Writes a two-column header, then one row per SampleArray: its timestamp followed by one
     * quoted cell per entry. The whole section, including its closing blank line, is skipped when
     * there are no wakelock series.
     */
    private void writeWakelocks(BufferedWriter out) throws IOException {
        List<MetricSeries> wakelock = (List<MetricSeries>) StorageManager.getCallbacks().getSamples();
        if (wakelock != null && !wakelock.isEmpty()) {
            // Write the column headers out to the stream.
            out.write("Timestamp (ms)," + "\"Wakelocks [Name, Type, Application]:\"" + "\n");

            // This is used to dump all the wakelock data out to a stream that can be
            // externalized into a CSV file.
            for(MetricSeries series : wakelock) {
                // Each MetricSeries is iterated directly and its items are treated as SampleArray
                // rows.
                for (SampleArray wlList : (Iterable<SampleArray>) series) {
                    out.write(wlList.getTimestamp() + ",");

                    for (ProfileEntry wl : wlList.getSamples()) {
                        String entry = "\"";
                        // An active entry prints as [name,type,description] inside quotes, so its
                        // inner commas stay in one cell. A null or inactive entry prints
                        // INVALID_READING.
                        if (wl != null && wl.isActive()) {
                            entry += "[" + wl.getName() + ",";
                            // Code 0 maps to PARTIAL_WAKELOCK, 1 to FULL_WAKELOCK and 2 to
                            // WINDOW_WAKELOCK. Any other code falls to default and becomes
                            // UNKNOWN_WAKELOCK; placing default first does not change which case
                            // matches.
                            switch (wl.getCode()) {
                                default:
                                    entry += "UNKNOWN_WAKELOCK";
                                    break;
                                case 0:
                                    entry += "PARTIAL_WAKELOCK";
                                    break;
                                case 1:
                                    entry += "FULL_WAKELOCK";
                                    break;
                                case 2:
                                    entry += "WINDOW_WAKELOCK";
                                    break;
                            }
                            entry += "," + wl.getDescription() + "]";
                        } else {
                            entry += "INVALID_READING";
                        }
                        entry += "\"";
                        // Each cell is followed by a comma, so every wakelock row ends with a
                        // trailing comma.
                        out.write(entry + ",");
                    }
                    out.write("\n");
                }
            }
            out.write("\n");
        }
    }

    /**
     * Same layout as the wakelock section: a timestamp, then one quoted cell per process holding
     * [name]. A null or stopped entry prints "INVALID READING" with a space, unlike the wakelock
     * marker. The section is skipped when there are no series.
     */
    private void writeWifilocks(BufferedWriter out) throws IOException {
        List<MetricSeries> wifiLogs = (List<MetricSeries>) StorageManager.getCallbacks().getLogs();
        if (wifiLogs != null && !wifiLogs.isEmpty()) {
            //Write the column headers out to the stream.
            out.write("Timestamp (ms), " + "Wifilocks [Name]: \n");

            // This is used to dump all the wifilock data out to a stream that can be
            // externalized into a CSV file.
            for (MetricSeries series : wifiLogs) {
                for (ProcessInfoList wtList : (Iterable<ProcessInfoList>) series) {
                    out.write(wtList.getTimestamp() + ",");
                    for (ProcessInfo wl : wtList.getProcesses()) {
                        String entry = "\"";

                        if (wl != null && wl.isRunning()) {
                            entry += "[" + wl.getName() + "]";
                        } else {
                            entry += "INVALID READING";
                        }
                        entry += "\"";
                        out.write(entry + ",");
                    }
                    out.write("\n");
                }
            }
            out.write("\n");
        }
    }

    /**
     * For each history series, writes its quoted name on its own line, a header row, one row per
     * sample and then a blank line. The whole section needs a service context and a non-null
     * history list.
     */
    private void writeProcessSamples(BufferedWriter out) throws IOException {
        if (TrepnService.getContext() != null) {
            List<MetricSeries> series = (List<MetricSeries>) StorageManager.getCallbacks().getHistory();
            if (series != null) {
                for (MetricSeries list : series) {
                    out.write("\"" + list.getName() + "\"" + "\n");
                    String buffer = "Timestamp " + MetricType.TIME.getUnitSuffix();
                    buffer += ",CPU Load " + MetricType.CPU_USAGE.getUnitSuffix();

                    // The extra columns depend on isPerAppNetworkStatsSupported, which is checked
                    // for the header and again for every row.
                    if (ProfilingManager.getInstance().getProfileData().isPerAppNetworkStatsSupported()) {
                        buffer += ",Mobile Bytes Sent " + MetricType.NETWORK_BYTES.getUnitSuffix() + ",";
                        buffer += "Mobile Bytes Received " + MetricType.NETWORK_BYTES.getUnitSuffix() + ",";
                        buffer += "Other Bytes Sent " + MetricType.NETWORK_BYTES.getUnitSuffix() + ",";
                        buffer += "Other Bytes Received " + MetricType.NETWORK_BYTES.getUnitSuffix();
                    }
                    buffer += "\n";

                    out.write(buffer);
                    // Each row holds timestamp and CPU load. When per-app network stats are
                    // supported, it also holds user time, system time, IO read and IO write, in
                    // that order, under the four network headers.
                    for (UsageSample info : (List<UsageSample>) list.getLock()) {
                        buffer = info.getTimestamp() + ",";
                        buffer += info.getCpuLoad();

                        if (ProfilingManager.getInstance().getProfileData().isPerAppNetworkStatsSupported()) {
                            buffer += ",";
                            buffer += info.getUserTime() + ",";
                            buffer += info.getSystemTime() + ",";
                            buffer += info.getIoRead() + ",";
                            buffer += info.getIoWrite();
                        }
                        buffer += "\n";

                        // Each column is separated by a comma, so we can simply write the buffer to the
                        // stream.
                        out.write(buffer);
                    }
                    out.write("\n");
                }
            }
        }
    }

    /**
     * Writes up to three blocks: system sensor statistics, statistics for each application state,
     * and application statistics when the profile data asks for them.
     */
    private void writeStatistics(BufferedWriter out) throws IOException {
        out.write("System Statistics:" + "\n");
        out.write("Sensor Id,Name,Type,Average" + "\n");
        Collection<SensorStatistics> sensorStats = (Collection<SensorStatistics>) StorageManager.getCallbacks().getSession().getSensorStats().getAllStatistics();
        for (SensorStatistics stat : sensorStats) {
            // The Sensor Id column takes stat.getLock(), the name is quoted, and the type cell
            // joins the type name with its unit suffix.
            out.write(stat.getLock()
                    + "," + "\"" + stat.getSensorName() + "\""
                    + "," + stat.getSensorType().getName() + stat.getSensorType().getUnitSuffix()
                    + "," + stat.getAverage()
                    + "\n");
        }
        out.write("\n");

        SampleCache cache = StorageManager.getCallbacks().getSession().getEventStats();
        if (cache != null) {
            // The "Application State Statistics:" title is written only when there are keys, but
            // the closing blank line is written whenever the cache is non-null.
            if (!cache.getKeys().isEmpty()) {
                out.write("Application State Statistics:" + "\n");
            }

            for (TaskInfo key : (Set<TaskInfo>) cache.getKeys()) {
                // Unnamed states fall back to a title built from the uid, such as "App State 7"
                // for uid 7.
                String title = key.hasName() ? key.getName() :
                        String.format("App State %d", key.getUid());

                // Times are stored in milliseconds and printed in seconds with exactly two
                // fraction digits, without grouping and with a decimal point. For example, 1234 ms
                // prints as 1.23 s.
                DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                format.setMinimumFractionDigits(2);
                format.setMaximumFractionDigits(2);
                // A row looks like App State 7,"title",Start Time: 1.23 s,End Time: 4.56 s for
                // start and end times of 1234 ms and 4560 ms; a sensor table for that state
                // follows directly.
                out.write("App State " + key.getUid() + ","
                        + "\"" + title + "\","
                        + "Start Time: " + format.format(key.getStartTime() / 1000.0) + " s,"
                        + "End Time: " + format.format(key.getEndTime() / 1000.0) + " s"
                        + "\n");
                out.write("Sensor Id,Name,Type,Average" + "\n");
                // Looks up the statistics collection for this key and writes one row per sensor in
                // the same layout as the system table.
                Collection<SensorStatistics> sensors = (Collection<SensorStatistics>) cache.getOrCreate(key).getAllStatistics();
                for (SensorStatistics stat : sensors) {
                    out.write(stat.getLock()
                            + "," + "\"" + stat.getSensorName() + "\""
                            + "," + stat.getSensorType().getName() + stat.getSensorType().getUnitSuffix()
                            + "," + stat.getAverage()
                            + "\n");
                }
            }
            out.write("\n");
        }
        // Application statistics are written only when the session shows app stats. The four extra
        // columns are added only while per-app network stats are supported, checked for the header
        // and again per row.
        if (ProfilingManager.getInstance().getProfileData().isShowAppStats()) {
            out.write("Application Statistics:" + "\n");
            String buffer = "UID,Application,Package,CPU[%],Number of Threads,Average Virtual Memory Size [MB],Max Virtual Memory Size [MB],Average Resident Set Size [MB],Max Resident Set Size [MB]";
            if (ProfilingManager.getInstance().getProfileData().isPerAppNetworkStatsSupported()) {
                buffer += ",Mobile Bytes Sent [KB],Mobile Bytes Received [KB],Other Bytes Sent [KB],Other Bytes Received [KB]";
            }
            buffer += "\n";
            out.write(buffer);
            // When there is no summary cache, only the header and the trailing blank line are
            // written.
            AppStatsCache appStatsCache = StorageManager.getCallbacks().getSession().getSummaryStats();
            if (appStatsCache != null) {
                // The read lock is held for the whole iteration. The finally block releases it
                // even if a write throws, and the exception still propagates to saveToFile.
                appStatsCache.lockRead();
                try {
                    for (AppStats stats : (Collection<AppStats>) appStatsCache.getLock()) {
                        // The UID column takes stats.getLock(). The two Max columns cast to float
                        // before dividing by the metric scale, so they keep fractions. The Average
                        // columns divide with whatever types the getters and getScale return.
                        buffer = stats.getLock()
                                + "," + "\"" + stats.getLabel() + "\""
                                + "," + "\"" + stats.getPackageName() + "\""
                                + "," + stats.getAveragePower()
                                + "," + stats.getGroup()
                                + "," + stats.getAverageTime() / MetricType.MEMORY_USAGE.getScale()
                                + "," + (float) stats.getPeakTime() / MetricType.MEMORY_USAGE.getScale()
                                + "," + stats.getAverageCount() / MetricType.RESIDENT_SET_SIZE.getScale()
                                + "," + (float) stats.getSampleCount() / MetricType.RESIDENT_SET_SIZE.getScale();
                        if (ProfilingManager.getInstance().getProfileData().isPerAppNetworkStatsSupported()) {
                            long io_rd = stats.getIoRead();
                            long io_wr = stats.getIoWrite();
                            long user = stats.getUserTime();
                            long system = stats.getSystemTime();

                            // Each value is divided by the scale as a double, clamped to zero or
                            // above, and printed with exactly two fraction digits. With a scale of
                            // 1024, a raw 1536 prints as 1.50. There is no grouping and the decimal
                            // separator is a point, so each value stays one cell.
                            NumberFormat format = NumberFormat.getInstance(Locale.US);
                            format.setGroupingUsed(false);
                            format.setMaximumFractionDigits(2);
                            format.setMinimumFractionDigits(2);

                            // The four values go in the order user time, system time, IO read, IO
                            // write under the four byte columns. Each is divided by the
                            // NETWORK_BYTES scale.
                            buffer += "," + format.format(TrepnUtils.clampNonNegative(user / (double) MetricType.NETWORK_BYTES.getScale()));
                            buffer += "," + format.format(TrepnUtils.clampNonNegative(system / (double) MetricType.NETWORK_BYTES.getScale()));
                            buffer += "," + format.format(TrepnUtils.clampNonNegative(io_rd / (double) MetricType.NETWORK_BYTES.getScale()));
                            buffer += "," + format.format(TrepnUtils.clampNonNegative(io_wr / (double) MetricType.NETWORK_BYTES.getScale()));
                        }
                        buffer += "\n";
                        out.write(buffer);
                    }
                } finally {
                    appStatsCache.unlockRead();
                }
            } // if appStatsCache is null, then nothing to output here.
            // Blank line closing the application statistics block; it is written only when app
            // stats are shown.
            out.write("\n");
        }
    }
}
