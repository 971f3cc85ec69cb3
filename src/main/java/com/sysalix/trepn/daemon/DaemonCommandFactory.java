/*
 * Turns a Command into an android Parcel payload for the profiler daemon. createCommand and
 * createStartLogging pick a private builder, and each builder writes an operation code, then a
 * request ID, then any ints the command needs. Request IDs come from one counter shared by every
 * builder, and the single instance is reached through getInstance. The operation codes differ
 * between the CURRENT and OLD protocol versions. When a builder returns null, DaemonConnection
 * logs it and sends nothing.
 */
package com.sysalix.trepn.daemon;

import android.os.Parcel;

import com.sysalix.trepn.logging.TrepnLog;

import java.util.Iterator;
import java.util.Set;

/**
 * This class is in charge to create the various commands that need to get sent to the profiler daemon.
 */
public class DaemonCommandFactory {
    private static final String TAG = DaemonCommandFactory.class.getSimpleName();
    /**
     * Next request ID to hand out; it starts at 0, so the first payload built carries ID 0, the
     * next one 1, and so on across all command types.
     */
    private int requestCounter;

    DaemonCommandFactory() {
        requestCounter = 0;
    }

    /**
     * Writes 1993, the request ID, then 1. Under the OLD protocol it logs and returns null, so a
     * handshake is never sent to old daemons.
     */
    private Parcel buildHandshake(final ProtocolVersion protocolVersion) {
        final Parcel payload = Parcel.obtain();
        if(protocolVersion==ProtocolVersion.CURRENT){
            payload.writeInt(1993); // handshake operation
            payload.writeInt(nextRequestId());
            payload.writeInt(1);
        } else {
            TrepnLog.logDebugFormatted(TAG, "Could not create command for initial handshake request. Old versions of daemon do not support this command");
            return null;
        }

        return payload;
    }
    /**
     * createCommand passes 0 for ENABLE_CHARGING and 1 for DISABLE_CHARGING. Like the handshake,
     * this builder returns null under the OLD protocol.
     */
    private Parcel buildBatteryCharging(ProtocolVersion protocolVersion, int chargingState) {
        final Parcel payload = Parcel.obtain();
        if(protocolVersion == ProtocolVersion.CURRENT){
            payload.writeInt(1998);  //first item will be the action code
            payload.writeInt(nextRequestId());
            payload.writeInt(chargingState);
        } else {
            TrepnLog.logDebugFormatted(TAG, "Could not Disable/Enable battery charging. Old versions of daemon do not support this command");
            return null;
        }
        return payload;
    }

    /**
     * Layout: opcode (1996 for CURRENT, 3 for OLD), request ID, interval, sensor count, then each
     * sensor ID in the set's iteration order. For example, interval 100 with sensors {4, 7} writes
     * opcode, ID, 100, 2 and then the two IDs.
     */
    private Parcel buildStartLogging(ProtocolVersion protocolVersion, int interval, Set<Integer> sensorIDList) {
        final Parcel payload = Parcel.obtain();
        if(protocolVersion == ProtocolVersion.CURRENT){
            payload.writeInt(1996);
        } else if(protocolVersion == ProtocolVersion.OLD){
            payload.writeInt(3);
        }
        payload.writeInt(nextRequestId());
        payload.writeInt(interval);
        payload.writeInt(sensorIDList.size());

        for (Iterator<Integer> i = sensorIDList.iterator(); i.hasNext();) {
            payload.writeInt(i.next());
        }

        return payload;
    }

    /**
     * Writes command_id, a fresh request ID, then otherInts in the given order. With no extra ints
     * the payload holds just two ints.
     */
    private Parcel buildCommand(ProtocolVersion protocolVersion, int command_id, int... otherInts) {
        final Parcel payload = Parcel.obtain();
        payload.writeInt(command_id); // This is command id
        payload.writeInt(nextRequestId());
        for (int i : otherInts) {
            payload.writeInt(i);
        }
        return payload;
    }

    public static DaemonCommandFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Parcel buildGetPreferences(ProtocolVersion protocolVersion) {
        final Parcel payload = Parcel.obtain();
        if(protocolVersion==ProtocolVersion.CURRENT){
            payload.writeInt(1994);
        } else if(protocolVersion==ProtocolVersion.OLD){
            payload.writeInt(1);
        }
        payload.writeInt(nextRequestId());
        return payload;
    }

    /**
     * Synchronized because commands can be built from several threads at once, and each call must
     * get a distinct ID.
     */
    private synchronized int nextRequestId() {
        return requestCounter++;
    }

    /**
     * Stop is sent with the start-logging opcode and an interval of 0 and a sensor count of 0.
     */
    private Parcel buildStopLogging(ProtocolVersion protocolVersion) {
        final Parcel parcel = Parcel.obtain();
        if(protocolVersion == ProtocolVersion.CURRENT){
            parcel.writeInt(1996);
        } else if(protocolVersion == ProtocolVersion.OLD){
            parcel.writeInt(3);
        }
        parcel.writeInt(nextRequestId());
        parcel.writeInt(0); // interval of 0 to stop logging
        parcel.writeInt(0);// number of elements of 0 to stop logging
        return parcel;
    }

    /**
     * ENABLE_CPU and DISABLE_CPU share code 1999, and both MPDECISION commands share 2001, so only
     * otherInputs tells the daemon which way to switch. START_LOGGING falls to default and returns
     * null here; it has to go through createStartLogging.
     */
    public Parcel createCommand(ProtocolVersion protocolVersion,Command command, int... otherInputs) {
        Parcel parcel = null;
        switch (command) {
            case HANDSHAKE:
                parcel = buildHandshake(protocolVersion);
                break;
            case GET_SYSTEM_PREFERENCES:
                parcel = buildGetPreferences(protocolVersion);
                break;
            case STOP_LOGGING:
                parcel = buildStopLogging(protocolVersion);
                break;
            case ENABLE_CHARGING:
                parcel = buildBatteryCharging(protocolVersion,0);
                break;
            case DISABLE_CHARGING:
                parcel = buildBatteryCharging(protocolVersion,1);
                break;
            case ENABLE_CPU:
            case DISABLE_CPU:
                parcel = buildCommand(protocolVersion,1999, otherInputs);
                break;
            case CHANGE_CPU_GOVERNOR:
                parcel = buildCommand(protocolVersion,2000, otherInputs);
                break;
            case ENABLE_CPU_MPDECISION:
            case DISABLE_CPU_MPDECISION:
                parcel = buildCommand(protocolVersion,2001, otherInputs);
                break;
            default:
                // Do nothing for unknown commands
        }
        return parcel;
    }

    /**
     * Any command other than START_LOGGING returns null.
     */
    public Parcel createStartLogging(Command command, ProtocolVersion protocolVersion, int interval, Set<Integer> sensors) {
        Parcel parcel = null;
        switch (command) {
            case START_LOGGING:
                parcel = buildStartLogging(protocolVersion,interval,sensors);
                break;
            default:
                //Ignore
        }
        return parcel;
    }
}
