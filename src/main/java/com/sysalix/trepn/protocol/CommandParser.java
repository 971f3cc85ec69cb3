/*
 * Decodes one binary command at a time from a DataInputStream into a Request object. readCommand
 * reads an int command id and dispatches to a per-command reader, which must consume exactly that
 * command's payload so the stream stays aligned for the next call. Ints, longs, bytes and booleans
 * use DataInputStream's fixed big-endian encodings, and strings are an int byte length followed by
 * UTF-8 bytes, decoded by readString. Commands without a payload and unknown ids consume nothing
 * beyond the id.
 */
package com.sysalix.trepn.protocol;

import com.sysalix.trepn.protocol.requests.ConnectRequest;
import com.sysalix.trepn.j.requests.DisconnectRequest;
import com.sysalix.trepn.j.requests.GetAllPreferencesRequest;
import com.sysalix.trepn.j.requests.GetApplicationDataRequest;
import com.sysalix.trepn.j.requests.GetApplicationsRequest;
import com.sysalix.trepn.j.requests.GetDataPointsRequest;
import com.sysalix.trepn.j.requests.GetDataRequest;
import com.sysalix.trepn.j.requests.GetPreferenceCapabilitiesRequest;
import com.sysalix.trepn.j.requests.GetSessionIdRequest;
import com.sysalix.trepn.j.requests.GetWakelocksRequest;
import com.sysalix.trepn.j.requests.GetWifilocksRequest;
import com.sysalix.trepn.j.requests.LoadPreferencesRequest;
import com.sysalix.trepn.j.requests.OverlayLocationRequest;
import com.sysalix.trepn.j.requests.OverlayPreferencesRequest;
import com.sysalix.trepn.j.requests.QuerySensorsRequest;
import com.sysalix.trepn.j.requests.QueryTrepnStateRequest;
import com.sysalix.trepn.j.requests.QueryTrepnVersionRequest;
import com.sysalix.trepn.j.requests.Request;
import com.sysalix.trepn.j.requests.SavePreferencesRequest;
import com.sysalix.trepn.j.requests.SetAllPreferencesRequest;
import com.sysalix.trepn.j.requests.SetDataPointsRequest;
import com.sysalix.trepn.j.requests.SetGeneralPreferenceRequest;
import com.sysalix.trepn.j.requests.StartProfilingRequest;
import com.sysalix.trepn.j.requests.StopProfilingRequest;
import com.sysalix.trepn.j.requests.UnknownRequest;
import com.sysalix.trepn.logging.TrepnLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Parse the byte stream that describes a command handled by the Trepn service.
 */
public class CommandParser
{
    private static final String TAG = CommandParser.class.getSimpleName();

    private final DataInputStream input;

    /**
     * Construct command parser for given input stream.
     *
     * @param input stream to parse.
     */
    public CommandParser(DataInputStream input)
    {
        this.input = input;
    }

    /**
     * Read a UTF-8 string of the given byte length from the input stream.
     *
     * @param length number of bytes announced by the client.
     * @return decoded string.
     */
    private String readString(int length) throws IOException
    {
        // A negative length is rejected before anything is allocated, which also keeps the buffer
        // size below from going negative.
        if (length < 0)
        {
            throw new IOException("Invalid string length " + length);
        }
        // The buffer is capped at 1024 bytes, so a large announced length does not allocate a
        // large array up front; the output buffer grows only as bytes actually arrive. For
        // example, a length of 3000 is read as 1024, 1024 and 952 bytes, or in smaller pieces when
        // read returns fewer.
        int chunkSize = Math.min(length, 1024);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] buffer = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0)
        {
            // read may return fewer bytes than asked, so the loop subtracts what arrived and
            // continues until the announced length is consumed.
            int bytesRead = input.read(buffer, 0, Math.min(chunkSize, remaining));
            // At end of stream the loop stops and the bytes received so far are decoded.
            if (bytesRead < 0)
            {
                break;
            }
            out.write(buffer, 0, bytesRead);
            remaining -= bytesRead;
        }
        // Decoding happens once on the whole byte sequence, so a multi-byte UTF-8 character split
        // across two reads still decodes correctly.
        return out.toString("UTF-8");
    }

    /**
     * Blocks until the id and the matching payload have arrived; readInt throws EOFException, an
     * IOException, if the stream ends inside a field, which ends the caller's read loop.
     */
    public Request readCommand() throws IOException
    {
        int id = input.readInt();

        // The id is logged only while the leak-check flag is on.
        if (TrepnLog.isLeakCheckEnabled()) {
            TrepnLog.logDebugFormatted(TAG, "Parsing command with id %s.", new Object[]{id});
        }

        Request command;
        switch (id)
        {
        case 1:
            command = readConnect();
            break;
        case 2:
            command = readDisconnect();
            break;
        case 3:
            command = readQuerySensors();
            break;
        case 4:
            command = readQueryTrepnVersion();
            break;
        case 5:
            command = readQueryTrepnState();
            break;
        case 6:
            command = readStartProfiling();
            break;
        case 7:
            command = readStopProfiling();
            break;
        case 8:
            command = readSavePreferences();
            break;
        case 9:
            command = readLoadPreferences();
            break;
        case 10:
            command = readSetGeneralPreference();
            break;
        case 11:
            command = readSetDataPoints();
            break;
        case 12:
            command = readSetOverlayPreferences();
            break;
        case 13:
            command = readSetOverlayLocation();
            break;
        case 14:
            command = readSetAllPreferences();
            break;
        case 15:
            command = readGetAllPreferences();
            break;
        case 16:
            command = readGetPreferenceCapabilities();
            break;
        case 17:
            command = readGetData();
            break;
        case 18:
            command = readGetApplicationData();
            break;
        case 19:
            command = readGetApplications();
            break;
        case 20:
            command = readGetDataPoints();
            break;
        case 21:
            command = readGetSessionId();
            break;
        case 22:
            command = readGetWakelocks();
            break;
        case 23:
            command = readGetWifilocks();
            break;
        // Ids outside 1 to 23 consume nothing more; the UnknownRequest is passed on like any other
        // command.
        default:
            command = new UnknownRequest();
            break;
        }

        return command;
    }

    /**
     * Read the CONNECT command from the input stream and construct an object
     * based on what we find there.
     *
     * @return recognized command.
     */
    public Request readConnect() throws IOException
    {
        // The payload is two ints followed by exactly eight reserved bytes; readFully blocks until
        // all eight arrive and throws EOFException if the stream ends first.
        int pid = input.readInt();
        int major = input.readInt();
        byte[] aBytes = new byte[8]; // reserved
        input.readFully(aBytes);
        // The reserved bytes are decoded as UTF-8 and passed on unchanged.
        String reserved = new String(aBytes, "UTF-8");
        return new ConnectRequest(pid, major, reserved);
    }

    /**
     * Read the DISCONNECT command from the input stream.
     *
     * @return recognized command.
     */
    public Request readDisconnect()
    {
        // Commands like this one have no payload, so nothing is read after the id.
        return new DisconnectRequest();
    }

    /**
     * Read the QUERY_SENSORS command from the input stream.
     *
     * @return recognized command.
     */
    public Request readQuerySensors()
    {
        return new QuerySensorsRequest();
    }

    /**
     * Read the QUERY_TREPN_STATE command from the input stream.
     *
     * @return recognized command.
     */
    public Request readQueryTrepnState()
    {
        return new QueryTrepnStateRequest();
    }

    /**
     * Read the QUERY_TREPN_VERSION command from the input stream.
     *
     * @return recognized command.
     */
    public Request readQueryTrepnVersion()
    {
        return new QueryTrepnVersionRequest();
    }

    /**
     * Read the START_PROFILING command from the input stream.
     *
     * @return recognized command.
     */
    public Request readStartProfiling() throws IOException
    {
        // The boolean is one byte, where any non-zero value reads as true; it comes before the
        // length-prefixed name.
        boolean allowCharger = input.readBoolean();
        // The length is a signed int and is checked for a negative value by readString.
        int nameLength = input.readInt();
        String name = readString(nameLength);
        return new StartProfilingRequest(allowCharger, name);
    }

    /**
     * Read the STOP_PROFILING command from the input stream.
     *
     * @return recognized command.
     */
    public Request readStopProfiling()
    {
        return new StopProfilingRequest();
    }

    /**
     * Read the SAVE_PREFERENCES command from the input stream.
     *
     * @return recognized command.
     */
    public Request readSavePreferences() throws IOException
    {
        // The name comes first as a length-prefixed string, then one mode byte.
        int nameLength = input.readInt();
        String name = readString(nameLength);
        byte mode = input.readByte();
        // Bit 0 of the mode byte gives overwrite and bit 1 gives requireParent; higher bits are
        // ignored. For example, mode 3 sets both, mode 2 sets only requireParent, and mode 4 sets
        // neither.
        boolean overwrite = ((mode & 0x01) == 0x01);
        boolean requireParent = ((mode & 0x02) == 0x02);
        return new SavePreferencesRequest(name, overwrite, requireParent);
    }

    /**
     * Read the LOAD_PREFERENCES command from the input stream.
     *
     * @return recognized command.
     */
    public Request readLoadPreferences() throws IOException
    {
        int nameLength = input.readInt();
        String name = readString(nameLength);
        return new LoadPreferencesRequest(name);
    }

    /**
     * Read the SET_GENERAL_PREFERENCE command from the input stream.
     *
     * @return recognized command.
     */
    public Request readSetGeneralPreference() throws IOException
    {
        SetGeneralPreferenceRequest command;

        // The preference id alone decides the wire type of the value that follows, so this table
        // must match what the client sends: ids 1 and 5 to 9 carry a boolean, 4, 10 and 11 an int,
        // and 2, 3 and 12 a length-prefixed string.
        int pref = input.readInt();
        ValueType type = ValueType.UNKNOWN;
        switch (pref) {
        case 1:
            type = ValueType.BOOLEAN;
            break;
        case 2:
            type = ValueType.STRING;
            break;
        case 3:
            type = ValueType.STRING;
            break;
        case 4:
            type = ValueType.INTEGER;
            break;
        case 5:
            type = ValueType.BOOLEAN;
            break;
        case 6:
            type = ValueType.BOOLEAN;
            break;
        case 7:
            type = ValueType.BOOLEAN;
            break;
        case 8:
            type = ValueType.BOOLEAN;
            break;
        case 9:
            type = ValueType.BOOLEAN;
            break;
        case 10:
            type = ValueType.INTEGER;
            break;
        case 11:
            type = ValueType.INTEGER;
            break;
        case 12:
            type = ValueType.STRING;
            break;
        }

        // The value is read only after the type is known, because each type takes a different
        // number of bytes.
        switch (type)
        {
        case BOOLEAN:
            boolean boolValue = input.readBoolean();
            command = new SetGeneralPreferenceRequest(pref, boolValue);
            break;
        case INTEGER:
            int intValue = input.readInt();
            command = new SetGeneralPreferenceRequest(pref, intValue);
            break;
        case STRING:
            // String values use the same int length prefix as every other string in the protocol.
            int length = input.readInt();
            String stringValue = readString(length);
            command = new SetGeneralPreferenceRequest(pref, stringValue);
            break;
        // An id outside 1 to 12 stays UNKNOWN, no value bytes are read, and the request carries
        // the id alone.
        default:
            command = new SetGeneralPreferenceRequest(pref);
            break;
        }

        return command;
    }

    /**
     * Read the SET_DATA_POINTS command from the input stream.
     *
     * @return recognized command.
     */
    public Request readSetDataPoints() throws IOException
    {
        // The payload is an int count followed by that many int ids.
        int count = input.readInt();
        if (count > 0)
        {
            // The array starts at no more than 1024 entries and grows only as ids actually arrive,
            // so a huge count does not allocate its full size before the data is there.
            int[] pids = new int[Math.min(count, 1024)];
            // Slots not yet read hold -1.
            Arrays.fill(pids, -1);
            for (int i = 0; i < count; ++i)
            {
                // Growth happens exactly when the next index reaches the current length, so every
                // read has a slot and the final length equals count.
                if (i == pids.length)
                {
                    int oldLength = pids.length;
                    // The long arithmetic keeps doubling from overflowing int before the minimum
                    // with count is taken. For example, count 3000 grows the array from 1024 to
                    // 2048 at index 1024, then to min(3000, 4096) = 3000 at index 2048.
                    pids = Arrays.copyOf(pids, (int) Math.min((long) count, 2L * oldLength));
                    Arrays.fill(pids, oldLength, pids.length, -1);
                }
                // read data point ids
                pids[i] = input.readInt();
            }

            return new SetDataPointsRequest(pids);
        }
        else
        {
            // A count of zero or less reads nothing further and yields a request with a null
            // array.
            return new SetDataPointsRequest(null);
        }
    }

    /**
     * Read the SET_OVERLAY_PREFERENCES command from the input stream.
     *
     * @return recognized command.
     */
    public Request readSetOverlayPreferences() throws IOException
    {
        // Fields follow wire order: overlay id, length-prefixed type, length-prefixed title, then
        // the first data point and its color, then the second data point and its color.
        int overlayId = input.readInt();
        int typeLength = input.readInt();
        String type = readString(typeLength);
        int titleLength = input.readInt();
        String title = readString(titleLength);
        int firstDataPoint = input.readInt();
        int firstDataPointColor = input.readInt();
        int secondDataPoint = input.readInt();
        int secondDataPointColor = input.readInt();

        return new OverlayPreferencesRequest(overlayId, type, title, firstDataPoint,
                firstDataPointColor, secondDataPoint, secondDataPointColor);
    }

    /**
     * Read the SET_OVERLAY_LOCATION command from the input stream.
     *
     * @return recognized command.
     */
    public Request readSetOverlayLocation() throws IOException
    {
        // Three ints in wire order: overlay id, then x and y.
        int overlayId = input.readInt();
        int x = input.readInt();
        int y = input.readInt();

        return new OverlayLocationRequest(overlayId, x, y);
    }

    /**
     * Read the SET_ALL_PREFERENCES command from the input stream.
     *
     * @return recognized command.
     */
    public Request readSetAllPreferences() throws IOException
    {
        // The payload is an int byte length followed by that many bytes of preference data, which
        // are copied into a new temporary file passed on in the request.
        int length = input.readInt();

        File xmlFile = null;
        try
        {
            xmlFile = File.createTempFile("trepn_preferences", ".xml");
        }
        catch (IOException e)
        {
            // whoops
        }

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(xmlFile);
        }
        catch (FileNotFoundException e)
        {
            // the data is still consumed below
        }

        try
        {
            final int chunkSize = 1024;
            byte[] buffer = new byte[chunkSize];

            // Copies in chunks of at most 1024 bytes, subtracting what each read returns; a length
            // of zero or less copies nothing and leaves the file empty.
            while (length > 0)
            {
                int toRead = Math.min(chunkSize, length);
                int bytesRead = input.read(buffer, 0, toRead);
                if (bytesRead < 0)
                {
                    // end of stream
                    break;
                }
                // When the file stream could not be opened, the bytes are still read and
                // discarded, so the next command starts at the right position.
                if (fos != null && bytesRead > 0)
                {
                    fos.write(buffer, 0, bytesRead);
                }
                length = length - bytesRead;
            }
        }
        catch (IOException e)
        {
            // whoops
        }
        finally
        {
            // The file stream is closed even after a read or write failure, before the File is
            // handed to the request.
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    // no worries
                }
            }
        }

        return new SetAllPreferencesRequest(xmlFile);
    }

    /**
     * Read the GET_ALL_PREFERENCES command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetAllPreferences()
    {
        return new GetAllPreferencesRequest();
    }

    /**
     * Read the GET_PREFERENCE_CAPABILITIES command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetPreferenceCapabilities() {
        return new GetPreferenceCapabilitiesRequest();
    }

    /**
     * Read the GET_DATA command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetData() throws IOException
    {
        // type
        int type = input.readInt();
        // start
        long start = input.readLong();
        // end
        long end = input.readLong();
        // number of data points
        int dataPoints = input.readInt();

        // Reads type as int, start and end as longs, and the data point count as int, 24 bytes in
        // all and in that order.
        return new GetDataRequest(type, start, end, dataPoints);
    }

    /**
     * Read the GET_APPLICATION_DATA command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetApplicationData() throws IOException
    {
        // type
        int type = input.readInt();
        // start
        long start = input.readLong();
        // end
        long end = input.readLong();
        // number of data points
        int dataPoints = input.readInt();

        // Same 24-byte layout as GET_DATA, wrapped as an application data request.
        return new GetApplicationDataRequest(type, start, end, dataPoints);
    }


    /**
     * Read the GET_APPLICATIONS command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetApplications()
    {
        return new GetApplicationsRequest();
    }

    /**
     * Read the GET_DATA_POINTS command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetDataPoints()
    {
        return new GetDataPointsRequest();
    }

    /**
     * Read the GET_SESSION_ID command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetSessionId()
    {
        return new GetSessionIdRequest();
    }

    /**
     * Read the GET_WAKELOCKS command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetWakelocks() {
        return new GetWakelocksRequest();
    }

    /**
     * Read the GET_WIFILOCKS command from the input stream.
     *
     * @return recognized command.
     */
    public Request readGetWifilocks() {
        return new GetWifilocksRequest();
    }
}
