/*
 * Serializes protocol messages onto a DataOutputStream as big-endian binary, each starting with an
 * int tag: 1 for a command response, 2 to 14 for the data record kinds. write dispatches a Record
 * to one writer by its record type, and each record writer returns false when the stream is null
 * or an IOException is thrown. Strings go out as an int length followed by the bytes from
 * getBytes(), and arrays and lists as an int count followed by their elements, with a count of 0
 * sent for a null array or list. Metric series are read under their read lock so their samples are
 * walked while that lock is held.
 */
package com.sysalix.trepn.protocol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.ProcessInfo;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.ProfileEntry;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.j.requests.Request;
import com.sysalix.trepn.j.records.ApplicationPointRecord;
import com.sysalix.trepn.j.records.ApplicationRecord;
import com.sysalix.trepn.j.records.ApplicationStateRecord;
import com.sysalix.trepn.j.records.ApplicationStateStatisticsRecord;
import com.sysalix.trepn.j.records.ApplicationStatisticsRecord;
import com.sysalix.trepn.j.records.MetadataRecord;
import com.sysalix.trepn.j.records.NotificationRecord;
import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.protocol.records.StatisticsRecord;
import com.sysalix.trepn.protocol.records.TracepointRecord;
import com.sysalix.trepn.j.records.WakelockPointRecord;
import com.sysalix.trepn.j.records.WakelockRecord;
import com.sysalix.trepn.j.records.WifilockPointRecord;
import com.sysalix.trepn.j.records.WifilockRecord;
import com.sysalix.trepn.command.result.CommandResponse;
import com.sysalix.trepn.command.result.CountResponse;
import com.sysalix.trepn.command.result.EventListResponse;
import com.sysalix.trepn.command.result.FileOutputResponse;
import com.sysalix.trepn.command.result.FileResponse;
import com.sysalix.trepn.command.result.IntArrayResponse;
import com.sysalix.trepn.command.result.ListResponse;
import com.sysalix.trepn.command.result.ProfileResponse;
import com.sysalix.trepn.command.result.ItemListResponse;
import com.sysalix.trepn.command.result.RecordResponse;
import com.sysalix.trepn.command.result.SampleListResponse;
import com.sysalix.trepn.command.result.SessionCountResponse;
import com.sysalix.trepn.command.result.TextResponse;
import com.sysalix.trepn.command.result.ThreeValueResponse;
import com.sysalix.trepn.command.result.IntResponse;
import com.sysalix.trepn.command.result.IndexResponse;
import com.sysalix.trepn.command.result.RangeResponse;
import com.sysalix.trepn.command.result.TimestampResponse;
import com.sysalix.trepn.command.result.TypedSessionResponse;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Writes command responses and data records to an output stream.
 */

public class MessageWriter {
    /**
     * Tag for the debug message logged after each response when TrepnLog leak checking is enabled.
     */
    private static final String LOG_TAG = MessageWriter.class.getSimpleName();

    /**
     * Shared by every writer; when it is null each record writer returns false at once without
     * writing anything.
     */
    private final DataOutputStream output;

    /**
     * The stream is stored as given, with no null check, so a null stream only shows up later as
     * false results from the writers.
     */
    public MessageWriter(DataOutputStream out) {
        output = out;
    }

    /**
     * Maps a session state to its wire code: NOT_RUNNING 1, PROFILING 2, ANALYZING 3, SAVING 4; a
     * null state, or any state without a case here, stays at -1, so the reader receives -1 for it.
     */
    private int stateCode(SessionState code) {
        int ret = -1;
        if (code != null) {
            switch (code) {
            case NOT_RUNNING:
                ret = 0x01;
                break;
            case PROFILING:
                ret = 0x02;
                break;
            case ANALYZING:
                ret = 0x03;
                break;
            case SAVING:
                ret = 0x04;
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the drawable's own bitmap when it already has one; otherwise renders it into a fresh
     * ARGB_8888 bitmap so it can be PNG-compressed.
     */
    private Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable)icon).getBitmap();
        }
        // Intrinsic width or height can be -1 or 0 for drawables without a natural size, and
        // createBitmap rejects sizes below 1, so each dimension is clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so they are set to the full canvas; without
        // this an unbounded drawable would leave the bitmap blank.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Writes a three-int header (tag 1, request code, status code) and then a payload whose layout
     * depends on the request type, so a reader must know which request it sent to parse the rest.
     * The payload is written only when the response is the subclass expected for that type;
     * otherwise only the header goes out, except for QUERY_SENSORS, which still sends a count of
     * 0.
     */
    private boolean writeResponse(CommandResponse response) {
        if (output == null)
            return false;

        try {
            Request request = response.getRequest();
            // Tag 1 marks a command response; the data record writers below use tags 2 to 14.
            output.writeInt(1);
            output.writeInt(response.getRequest().getCode());
            output.writeInt(response.getStatus().getCode());
            // Request types with no case here produce a message that is just the header.
            switch (request.getType()) {
            case CONNECT:
                if (response instanceof ProfileResponse) {
                    ProfileResponse prio = (ProfileResponse)response;
                    int version = prio.getCode();
                    // Unlike the other strings in this class, the description has no length
                    // prefix; its bytes come from TrepnUtils.toFixedBytes with a width of 32.
                    byte[] description = TrepnUtils.toFixedBytes(prio.getMessage(), 32);
                    int state = stateCode(prio.getPayload());
                    output.writeInt(version);
                    // Payload order is version int, then description bytes, then the state code
                    // from stateCode, which is -1 for a null payload.
                    output.write(description);
                    output.writeInt(state);
                }
                break;
            case QUERY_SENSORS:
                if (response instanceof ItemListResponse) {
                    // Each sensor is sent as id, type id, then the name as a length-prefixed byte
                    // string.
                    ArrayList<Sensor> sensors = ((ItemListResponse)response).getItems();
                    if (sensors != null) {
                        output.writeInt(sensors.size());
                        for(Sensor sensor : sensors) {
                            int id = sensor.getId();
                            int kind = sensor.getType().getId();
                            byte[] name = sensor.getName().getBytes();
                            output.writeInt(id);
                            output.writeInt(kind);
                            output.writeInt(name.length);
                            output.write(name);
                        }
                    } else {
                        // A null sensor list and a response of the wrong subclass both send a
                        // count of 0, so this request always carries a count after the header.
                        output.writeInt(0);
                    }
                } else {
                    output.writeInt(0);
                }
                break;
            case QUERY_TREPN_VERSION:
                if (response instanceof TextResponse) {
                    // The version text goes out through the same toFixedBytes call with width 32
                    // and has no length prefix.
                    byte[] version = TrepnUtils.toFixedBytes(((TextResponse)response).getText(), 32);
                    output.write(version);
                }
                break;
            case QUERY_TREPN_STATE:
                if (response instanceof RecordResponse) {
                    int state = stateCode(((RecordResponse)response).getRecord());
                    output.writeInt(state);
                }
                break;
            case SET_GENERAL_PREFERENCE:
                if (response instanceof CountResponse) {
                    // The count is sent as a single int, and nothing else follows it.
                    CountResponse count = (CountResponse)response;
                    output.writeInt(count.getCount());
                }
                break;
            case SET_DATA_POINTS:
                if (response instanceof IntResponse) {
                    IntResponse count = (IntResponse)response;
                    output.writeInt(count.getValue());
                }
                break;
            case SET_OVERLAY_PREFERENCES:
                if (response instanceof RangeResponse) {
                    RangeResponse range = (RangeResponse)response;
                    // Written in the order start, end, step; the reader must read them back in
                    // that order.
                    output.writeInt(range.getStart());
                    output.writeInt(range.getEnd());
                    output.writeInt(range.getStep());
                }
                break;
            case SET_OVERLAY_LOCATION:
                if (response instanceof IndexResponse) {
                    IndexResponse location = (IndexResponse)response;
                    output.writeInt(location.getIndex());
                }
                break;
            case SET_ALL_PREFERENCES:
                if (response instanceof ThreeValueResponse) {
                    ThreeValueResponse values = (ThreeValueResponse)response;
                    output.writeInt(values.getFirst());
                    output.writeInt(values.getSecond());
                    output.writeInt(values.getThird());
                }
                break;
            case GET_ALL_PREFERENCES:
                if (response instanceof FileResponse) {
                    File file = ((FileResponse)response).getFile();
                    // Sends the file contents as a length-prefixed blob through writeStream, or a
                    // 0 length when there is no file or writeStream returns false. If the file
                    // cannot be opened, the FileInputStream constructor throws
                    // FileNotFoundException, which is an IOException, so control jumps to the
                    // outer catch and writeResponse returns false.
                    if (file == null || !writeStream(new FileInputStream(file))) {
                        output.writeInt(0);
                    }
                }
                break;
            case GET_PREFERENCE_CAPABILITIES:
                if (response instanceof FileOutputResponse) {
                    File file = ((FileOutputResponse)response).getFile();
                    // Same file handling as GET_ALL_PREFERENCES, applied to a FileOutputResponse.
                    if (file == null || !writeStream(new FileInputStream(file))) {
                        output.writeInt(0);
                    }
                }
                break;
            case GET_DATA:
                if (response instanceof TypedSessionResponse) {
                    // Payload is index, kind, then a sample count (0 when there is no session)
                    // followed by getSize() samples whose layout depends on kind.
                    TypedSessionResponse data = (TypedSessionResponse)response;
                    output.writeInt(data.getIndex());
                    output.writeInt(data.getKind());
                    if (data.getSession() == null) {
                        output.writeInt(0);
                    } else {
                        output.writeInt(data.getSize());
                        MetricSeries ds = data.getSession();
                        // The read lock is held across the whole loop and released in finally, so
                        // it is given back even when a write throws partway through.
                        ds.lockRead();
                        try {
                        // The first getSize() entries of this list are read by index and cast to
                        // the class for the kind. The list must hold at least that many entries of
                        // the matching type; otherwise get or the cast throws an unchecked
                        // exception, which this method's IOException catch does not handle.
                        LinkedList cp = ds.getLock();
                        if (data.getKind() == 1) {
                            for(int idx = 0; idx < data.getSize(); idx++) {
                                // Kind 1 writes a long timestamp, then the max and the min ints,
                                // 16 bytes per sample; a size of 3 gives 48 bytes after the count.
                                RangedEvent sample = (RangedEvent)cp.get(idx);
                                output.writeLong(sample.getTimestamp());
                                output.writeInt(sample.getMaxValue());
                                output.writeInt(sample.getMinValue());
                            }
                        } else if (data.getKind() == 2) {
                            for(int idx = 0; idx < data.getSize(); idx++) {
                                // Kind 2 writes timestamp, the task's getLock() int, the display
                                // value, then the task name as a length-prefixed string.
                                TaskSample sample = (TaskSample)cp.get(idx);
                                output.writeLong(sample.getTimestamp());
                                output.writeInt(sample.getTask().getLock());
                                output.writeInt(sample.getDisplayValue());
                                byte[] name = sample.getTask().getName().getBytes();
                                output.writeInt(name.length);
                                output.write(name);
                            }
                        } else if (data.getKind() == 3) {
                            for(int idx = 0; idx < data.getSize(); idx++) {
                                // Kind 3 writes timestamp and an entry count, then each entry as
                                // priority int, timestamp long and state int (16 bytes); a null
                                // entry array sends count 0.
                                SampleArray sample = (SampleArray)cp.get(idx);
                                output.writeLong(sample.getTimestamp());
                                ProfileEntry[] locks = sample.getSamples();
                                if (locks != null) {
                                    output.writeInt(locks.length);
                                    for(ProfileEntry lock : locks) {
                                        output.writeInt(lock.getPriority());
                                        output.writeLong(lock.getTimestamp());
                                        output.writeInt(lock.getState());
                                    }
                                } else {
                                    output.writeInt(0);
                                }
                            }
                        } else if (data.getKind() == 4) {
                            for(int idx = 0; idx < data.getSize(); idx++) {
                                // Kind 4 writes timestamp and a process count, then each process
                                // as id int and time long (12 bytes); a null array sends count 0.
                                ProcessInfoList sample = (ProcessInfoList)cp.get(idx);
                                output.writeLong(sample.getTimestamp());
                                ProcessInfo[] wakelockProcesses = sample.getProcesses();
                                if (wakelockProcesses != null) {
                                    output.writeInt(wakelockProcesses.length);
                                    for(ProcessInfo process : wakelockProcesses) {
                                        output.writeInt(process.getId());
                                        output.writeLong(process.getTime());
                                    }
                                } else {
                                    output.writeInt(0);
                                }
                            }
                        }
                        } finally {
                            ds.unlockRead();
                        }
                    }
                }
                break;
            case GET_APPLICATION_DATA:
                if (response instanceof SessionCountResponse) {
                    // Payload is index, then a count (0 when there is no session), then getCount()
                    // usage samples read under the series' read lock.
                    SessionCountResponse data = (SessionCountResponse)response;
                    output.writeInt(data.getIndex());
                    if (data.getSession() == null) {
                        output.writeInt(0);
                    } else {
                        output.writeInt(data.getCount());
                        MetricSeries ds = data.getSession();
                        ds.lockRead();
                        try {
                        LinkedList cp = ds.getLock();
                        // Each sample is six 8-byte values: timestamp, CPU load as a double, user
                        // time, system time, I/O read and I/O write, so 48 bytes per sample; a
                        // count of 2 gives 96 bytes.
                        for(int idx = 0; idx < data.getCount(); idx++) {
                            UsageSample sample = (UsageSample)cp.get(idx);
                            output.writeLong(sample.getTimestamp());
                            output.writeDouble(sample.getCpuLoad());
                            output.writeLong(sample.getUserTime());
                            output.writeLong(sample.getSystemTime());
                            output.writeLong(sample.getIoRead());
                            output.writeLong(sample.getIoWrite());
                        }
                        } finally {
                            ds.unlockRead();
                        }
                    }
                }
                break;
            case GET_APPLICATIONS:
                if (response instanceof ListResponse) {
                    // Each app is sent as its getLock() int, package name, label and icon; a null
                    // list sends count 0.
                    ArrayList<AppStats> apps = ((ListResponse)response).getItems();
                    if (apps != null) {
                        output.writeInt(apps.size());
                        for(AppStats app : apps) {
                            output.writeInt(app.getLock());

                            byte[] name = app.getPackageName().getBytes();
                            output.writeInt(name.length);
                            output.write(name);

                            byte[] label = app.getLabel().getBytes();
                            output.writeInt(label.length);
                            output.write(label);

                            Drawable icon = app.getIcon();
                            if (icon != null) {
                                // An icon that is not a BitmapDrawable is first drawn onto a new
                                // bitmap.
                                Bitmap iconBitmap = toBitmap(icon);
                                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 100 has no effect on
                                // the output; the compressed bytes are sent with an int length,
                                // and a missing icon is sent as length 0.
                                iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                                byte[] iconBytes = byteStream.toByteArray();
                                output.writeInt(iconBytes.length);
                                output.write(iconBytes);
                            } else {
                                output.writeInt(0);
                            }
                        }
                    } else {
                        output.writeInt(0);
                    }
                }
                break;
            case GET_DATA_POINTS:
                if (response instanceof IntArrayResponse) {
                    // Sent as a count followed by each int in array order; a null array sends
                    // count 0.
                    int[] points = ((IntArrayResponse)response).getValues();
                    if (points != null) {
                        output.writeInt(points.length);
                        for(int index = 0; index < points.length; index++) {
                            output.writeInt(points[index]);
                        }
                    } else {
                        output.writeInt(0);
                    }
                }
                break;
            case GET_SESSION_ID:
                if (response instanceof TimestampResponse) {
                    // The session id is the timestamp, written as a single long.
                    long stamp = ((TimestampResponse)response).getTimestamp();
                    output.writeLong(stamp);
                }
                break;
            case GET_WAKELOCKS:
                if (response instanceof SampleListResponse) {
                    // Each entry is sent as priority, name, code, description, then its tags as a
                    // string list; a null entry list sends count 0.
                    ArrayList<ProfileEntry> entries = ((SampleListResponse)response).getItems();
                    if (entries != null) {
                        output.writeInt(entries.size());
                        for(ProfileEntry entry : entries) {
                            output.writeInt(entry.getPriority());

                            byte[] name = entry.getName().getBytes();
                            output.writeInt(name.length);
                            output.write(name);

                            output.writeInt(entry.getCode());

                            byte[] description = entry.getDescription().getBytes();
                            output.writeInt(description.length);
                            output.write(description);

                            // Each tag is its own length-prefixed string after the tag count; a
                            // null tag array sends count 0 and nothing more.
                            String[] tags = entry.getTags();
                            if (tags != null) {
                                output.writeInt(tags.length);
                                for(String tag : tags) {
                                    byte[] data = tag.getBytes();
                                    output.writeInt(data.length);
                                    output.write(data);
                                }
                            } else {
                                output.writeInt(0);
                            }
                        }
                    } else {
                        output.writeInt(0);
                    }
                }
                break;
            case GET_WIFILOCKS:
                if (response instanceof EventListResponse) {
                    // Each process is sent as id, name, then its args as a count followed by
                    // length-prefixed strings; a null list sends count 0.
                    ArrayList<ProcessInfo> entries = ((EventListResponse)response).getItems();
                    if (entries != null) {
                        output.writeInt(entries.size());
                        for(ProcessInfo entry : entries) {
                            output.writeInt(entry.getId());

                            byte[] name = entry.getName().getBytes();
                            output.writeInt(name.length);
                            output.write(name);

                            String[] args = entry.getArgs();
                            if (args != null) {
                                output.writeInt(args.length);
                                for(String arg : args) {
                                    byte[] data = arg.getBytes();
                                    output.writeInt(data.length);
                                    output.write(data);
                                }
                            } else {
                                output.writeInt(0);
                            }
                        }
                    } else {
                        output.writeInt(0);
                    }
                }
                break;
            }

            // The debug line is logged only after the whole payload has been written without an
            // IOException.
            if (TrepnLog.isLeakCheckEnabled()) {
                TrepnLog.logDebugFormatted(LOG_TAG, "Response for command %s sent.", new Object[]{request.getType()});
            }

            // True means every write for this response returned normally.
            return true;
        } catch (IOException e) {
        }

        // Reached after a swallowed IOException; any bytes already written stay on the stream, so
        // false means the message may be incomplete.
        return false;
    }

    /**
     * Tag 2 followed by app id, name, label and icon, using the same name, label and icon encoding
     * as a GET_APPLICATIONS entry.
     */
    private boolean writeApplication(ApplicationRecord app) {
        if (output == null)
            return false;

        try {
            output.writeInt(2);
            output.writeInt(app.getAppId());

            byte[] name = app.getName().getBytes();
            output.writeInt(name.length);
            output.write(name);

            byte[] label = app.getLabel().getBytes();
            output.writeInt(label.length);
            output.write(label);

            // Without an icon a 0 length is written, so the reader always finds a length field
            // here.
            Drawable icon = app.getIcon();
            if (icon != null) {
                Bitmap iconBitmap = toBitmap(icon);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
                byte[] iconBytes = byteStream.toByteArray();
                output.writeInt(iconBytes.length);
                output.write(iconBytes);
            } else {
                output.writeInt(0);
            }

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 3 record of fixed size: tag 4 + id 4 + timestamp 8 + cpu 4 + value 4 = 24 bytes.
     */
    private boolean writeTracepoint(TracepointRecord tracepoint) {
        if (output == null)
            return false;

        try {
            output.writeInt(3);
            output.writeInt(tracepoint.getId());
            output.writeLong(tracepoint.getTimestamp());
            output.writeInt(tracepoint.getCpu());
            output.writeInt(tracepoint.getValue());

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Copies the stream as an int length followed by that many bytes and always closes the stream.
     * This method does not check output for null; its callers are inside writeResponse, after that
     * check.
     */
    private boolean writeStream(InputStream inputStream) {
        if (inputStream == null)
            return false;

        try {
            // The length prefix is whatever available() reports for this stream at this moment.
            int size = inputStream.available();
            output.writeInt(size);
            // Copies in chunks of at most 1024 bytes; a size of 2500 sends 1024, 1024, then 452
            // bytes, and size reaches 0.
            int chunk = 1024;
            byte[] buffer = new byte[chunk];
            // A size of 0 skips the loop, so only the 0 prefix is written and the method returns
            // true.
            while (size > 0) {
                int sending = Math.min(size, chunk);
                inputStream.read(buffer, 0, sending);
                output.write(buffer,0,sending);
                size -= sending;
            }

            return true;
        } catch (IOException e) {
        } finally {
            // The stream is closed on both success and failure; an exception from close is ignored
            // and does not change the result.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return false;
    }

    /**
     * Casts the record to the class for its record type and calls that writer. The writer's
     * boolean result is dropped here, and record types without a case write nothing.
     */
    public void write(Record record) {
        switch (record.getRecordType()) {
        case COMMAND:
            writeResponse((CommandResponse)record);
            break;
        case APPLICATION:
            writeApplication((ApplicationRecord)record);
            break;
        case TRACEPOINT:
            writeTracepoint((TracepointRecord)record);
            break;
        case APPLICATION_STATE_POINT:
            writeApplicationStatePoint((ApplicationStateRecord)record);
            break;
        case APPLICATION_POINT:
           writeApplicationPoint((ApplicationPointRecord)record);
           break;
        case METADATA:
            writeMetadata((MetadataRecord)record);
            break;
        case STATISTICS:
            writeStatistics((StatisticsRecord)record);
            break;
        case APPLICATION_STATISTICS:
            writeApplicationStatistics((ApplicationStatisticsRecord)record);
            break;
        case APPLICATION_STATE_STATISTICS:
            writeApplicationStateStatistics((ApplicationStateStatisticsRecord)record);
            break;
        case NOTIFICATION:
            writeNotification((NotificationRecord)record);
            break;
        case WAKELOCK:
            writeWakelock((WakelockRecord)record);
            break;
        case WAKELOCK_POINT:
            writeWakelockPoint((WakelockPointRecord)record);
            break;
        case WIFILOCK:
            writeWifiLock((WifilockRecord)record);
            break;
        case WIFILOCK_POINT:
            writeWifiLockPoint((WifilockPointRecord)record);
           break;
        }
    }

    /**
     * Tag 5 record: app id int, timestamp long, value double, then duration, start, end and total
     * as longs, 4 + 4 + 8 + 8 + 32 = 56 bytes in all.
     */
    public boolean writeApplicationPoint(ApplicationPointRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(5);
            output.writeInt(record.getAppId());
            output.writeLong(record.getTimestamp());
            output.writeDouble(record.getValue());
            output.writeLong(record.getDuration());
            output.writeLong(record.getStart());
            output.writeLong(record.getEnd());
            output.writeLong(record.getTotal());

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 4 record: app id, timestamp, state, flags, then the detail text as a length-prefixed
     * string.
     */
    public boolean writeApplicationStatePoint(ApplicationStateRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(4);
            output.writeInt(record.getAppId());
            output.writeLong(record.getTimestamp());
            output.writeInt(record.getState());
            output.writeInt(record.getFlags());

            // getDetail() is called with no null check, so the record must carry a detail string.
            byte[] data = record.getDetail().getBytes();
            output.writeInt(data.length);
            output.write(data);

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 9 record of fixed size: app id and state ints, the average as a double, then sum, max
     * and min as longs.
     */
    public boolean writeApplicationStateStatistics(ApplicationStateStatisticsRecord statistics) {
        if (output == null)
            return false;

        try {
            output.writeInt(9);
            output.writeInt(statistics.getAppId());
            output.writeInt(statistics.getState());
            output.writeDouble(statistics.getAverage());
            output.writeLong(statistics.getSum());
            output.writeLong(statistics.getMax());
            output.writeLong(statistics.getMin());

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 8 record: the sample count int sits between the average double and nine longs (sum, max,
     * min, stddev, peak, spread, last seen, first seen, total), so 4 + 4 + 8 + 4 + 72 = 92 bytes.
     */
    public boolean writeApplicationStatistics(ApplicationStatisticsRecord statistics) {
        if (output == null)
            return false;

        try {
            output.writeInt(8);
            output.writeInt(statistics.getAppId());
            output.writeDouble(statistics.getAverage());
            output.writeInt(statistics.getSampleCount());
            output.writeLong(statistics.getSum());
            output.writeLong(statistics.getMax());
            output.writeLong(statistics.getMin());
            output.writeLong(statistics.getStddev());
            output.writeLong(statistics.getPeak());
            output.writeLong(statistics.getSpread());
            output.writeLong(statistics.getLastSeen());
            output.writeLong(statistics.getFirstSeen());
            output.writeLong(statistics.getTotal());

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 6 record: session id, start and end times, version, label, description, three flags and
     * the URI, in that order.
     */
    public boolean writeMetadata(MetadataRecord meta) {
        if (output == null)
            return false;

        try {
            output.writeInt(6);
            output.writeLong(meta.getSessionId());
            output.writeLong(meta.getStartTime());
            output.writeLong(meta.getEndTime());
            output.writeInt(meta.getVersion());

            byte[] label = meta.getLabel().getBytes();
            output.writeInt(label.length);
            output.write(label);

            byte[] description = meta.getDescription().getBytes();
            output.writeInt(description.length);
            output.write(description);

            // writeBoolean uses one byte each, so the debug, enabled and finished flags take 3
            // bytes between the description and the URI.
            output.writeBoolean(meta.getDebug());
            output.writeBoolean(meta.getEnabled());
            output.writeBoolean(meta.getFinished());

            byte[] uri = meta.getUri().getBytes();
            output.writeInt(uri.length);
            output.write(uri);

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 10 record of 8 bytes: the tag and the notification code.
     */
    public boolean writeNotification(NotificationRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(10);
            output.writeInt(record.getCode());

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 7 record: code int, average double, then sum, max and min as longs, 4 + 4 + 8 + 24 = 40
     * bytes.
     */
    public boolean writeStatistics(StatisticsRecord statistics) {
        if (output == null)
            return false;

        try {
            output.writeInt(7);
            output.writeInt(statistics.getCode());
            output.writeDouble(statistics.getAverage());
            output.writeLong(statistics.getSum());
            output.writeLong(statistics.getMax());
            output.writeLong(statistics.getMin());

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 12 record: app id and timestamp, then entries in the same priority, timestamp, state
     * layout as GET_DATA kind 3; a null array sends count 0.
     */
    public boolean writeWakelockPoint(WakelockPointRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(12);
            output.writeInt(record.getAppId());
            output.writeLong(record.getTimestamp());
            ProfileEntry[] locks = record.getSamples();
            if (locks != null) {
                output.writeInt(locks.length);
                for(ProfileEntry lock : locks) {
                    output.writeInt(lock.getPriority());
                    output.writeLong(lock.getTimestamp());
                    output.writeInt(lock.getState());
                }
            } else {
                output.writeInt(0);
            }

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 11 record: uid, name, count and tag, then holders as a count followed by length-prefixed
     * strings, the same shape as a GET_WAKELOCKS entry.
     */
    public boolean writeWakelock(WakelockRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(11);
            output.writeInt(record.getUid());

            byte[] name = record.getName().getBytes();
            output.writeInt(name.length);
            output.write(name);

            output.writeInt(record.getCount());

            byte[] tag = record.getTag().getBytes();
            output.writeInt(tag.length);
            output.write(tag);

            // A null holder array sends count 0, so the reader always finds a count here.
            String[] holders = record.getHolders();
            if (holders != null) {
                output.writeInt(holders.length);
                for(String holder : holders) {
                    byte[] data = holder.getBytes();
                    output.writeInt(data.length);
                    output.write(data);
                }
            } else {
                output.writeInt(0);
            }

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 14 record: app id and timestamp, then samples as id int and time long, as in GET_DATA
     * kind 4; a null array sends count 0.
     */
    public boolean writeWifiLockPoint(WifilockPointRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(14);
            output.writeInt(record.getAppId());
            output.writeLong(record.getTimestamp());
            ProcessInfo[] locks = record.getSamples();
            if (locks != null) {
                output.writeInt(locks.length);
                for(ProcessInfo lock : locks) {
                    output.writeInt(lock.getId());
                    output.writeLong(lock.getTime());
                }
            } else {
                output.writeInt(0);
            }

            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Tag 13 record: uid, the name as a length-prefixed string, then holders as a count followed
     * by length-prefixed strings, matching a GET_WIFILOCKS entry.
     */
    public boolean writeWifiLock(WifilockRecord record) {
        if (output == null)
            return false;

        try {
            output.writeInt(13);
            output.writeInt(record.getUid());

            byte[] tag = record.getName().getBytes();
            output.writeInt(tag.length);
            output.write(tag);

            String[] holders = record.getHolders();
            if (holders != null) {
                output.writeInt(holders.length);
                for(String holder : holders) {
                    byte[] data = holder.getBytes();
                    output.writeInt(data.length);
                    output.write(data);
                }
            } else {
                output.writeInt(0);
            }

            return true;
        } catch (IOException e) {
        }

        return false;
    }
}
