package com.sysalix.trepn.daemon;

import android.net.LocalSocket;
import android.os.Parcel;

import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.callback.CallbackRegistry;

import java.util.Set;

/**
 * This class is responsible to create and manage the connection to the profiler daemon
 * native service. This class is built as a singleton in order to be available from any part 
 * of the code to send and receive messages. 
 *
 */
public class DaemonConnection extends CallbackRegistry {
    /**
     * Also used as the log tag by the socket, reader, sender and watchdog helpers.
     */
    static final String TAG = DaemonConnection.class.getSimpleName();
    private MessageReader listeningThread;
    TimeoutWatchdog timeoutThread;
    /**
     * Package-private because SocketConnector assigns it and MessageSender closes and clears it
     * directly; reset() also nulls it.
     */
    LocalSocket socket;
    /**
     * Read on every send to pick the wire codes. SocketConnector sets it back to CURRENT after
     * each successful connect.
     */
    ProtocolVersion protocolVersion;

    DaemonConnection() {
        protocolVersion =  ProtocolVersion.CURRENT;
    }

    /**
     * Always returns the same shared instance.
     */
    public static DaemonConnection getCallbacks() {
        return ConnectionHolder.INSTANCE;
    }

    /**
     * Sends a START_LOGGING command to the daemon. This is done by sending all the parameters to the daemon
     * service as a parcelable through the socket.
     * 
     * @param interval the interval in milliseconds that the daemon service should use to store events.
     * @param sensors The list of sensor IDs to log.
     * @return A boolean, true if the action was successful, false otherwise.
     */
    public boolean startLogging(int interval, Set<Integer> sensors) {
        boolean success = false;
        // Invalid input is rejected before any request ID is consumed. The error is only logged
        // when tracing is enabled.
        if (interval < 1) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logError(TAG, "Error starting profile with an interval that is less than the minimum interval of 1 milliseconds.");
            }
        }
        else if (sensors == null) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logError(TAG, "Error starting profile with null sensor list.");
            }
        }
        else if (sensors.isEmpty()) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logError(TAG, "Error starting profile with empty sensor list.");
            }
        }
        else {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Sending %s command to daemon.", Command.START_LOGGING.name());
            }
            final Parcel payload =  DaemonCommandFactory.getInstance().createStartLogging(Command.START_LOGGING,protocolVersion, interval, sensors);
            if (payload == null) {
                if (TrepnLog.isTraceEnabled()) {
                    TrepnLog.logDebugFormatted(TAG, "Attempting to send NULL message to daemon.");
                }
            }
            else {
                // The write happens on another thread, so true only means a sender was started. A
                // write that fails five times ends in disconnect(), not in a false return here.
                final Thread sendThread = new MessageSender(this,payload);
                sendThread.start();
                success = true;
            }
        }
        return success;
    }

    /**
     * Sends a simple command as simple as the Command Enum. This not only handles the STOP_LOGGING command
     * but most of the other daemon command that are only Command Enum followed by a request ID.
     * @param command The command to be executed by the daemon.
     * @return A boolean, true if the action was successful, false otherwise.
     */
    public boolean sendSimpleCommand(Command command) {
        // No extra integers are passed, so ENABLE_CPU and similar commands go out as just a code
        // and a request ID.
        return sendCommand(command, false);
    }

    /**
     * Sends any other command than the ones covered by sendSimpleCommand. These commands may
     * require additional integer values.
     * 
     * @param command The command to be executed by the daemon.
     * @param disconnectWhenComplete A boolean indicating if the connection needs to be disconnected once the message is sent.
     * @param otherInputs Additional integer values that are required by the daemon depending on the action. 
     * @return A boolean, true if the action was successful, false otherwise.
     */
    public boolean sendCommand(Command command, boolean disconnectWhenComplete, int... otherInputs) {
        boolean result = false;

        if (TrepnLog.isTraceEnabled()) {
            TrepnLog.logDebugFormatted(TAG, "Sending %s command to daemon.", command.name());
        }

        // Null for START_LOGGING, which must go through startLogging, and for HANDSHAKE or
        // charging commands under OLD.
        final Parcel payload = DaemonCommandFactory.getInstance().createCommand(protocolVersion,command, otherInputs);
        if (payload == null) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to send NULL message to daemon.");
            }
        }
        else {
            final Thread sendThread = new MessageSender(this,payload,disconnectWhenComplete);
            sendThread.start();
            result = true;
        }
        return result;
    }

    /**
     * Method called to stop listening to daemon.
     * @return false if the listening task is already stopped, true otherwise.
     */
    public boolean stopListening() {
        // stop() only clears a flag. The reader thread exits once its current read returns.
        if (listeningThread == null) {
            return false;
        }
        else {
            listeningThread.stop();
            listeningThread = null;
            return true;
        }
    }

    /**
     * This method tries to connect to the profiler daemon service by using the name of the daemon socket. If a
     * connection is already present, the listeners are notified of the established connection.
     * 
     * @return true if connecting to daemon was attempted, false otherwise.
     */
    public boolean connect() {
        boolean connectAttempted = true;
        // A registered callback is required, because the outcome is only reported through
        // callbacks.
        if (!hasCallbacks()) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Connection requested without a callback. A callback to connection manager needs to be registered using connectionCallback(ConnectionResponseCallback) before calling connect().");
            }
            connectAttempted = false;
        }
        else {
            // With no socket, connecting runs on a background thread, and SocketConnector calls
            // onConnected on success.
            if (socket == null) {
                if (TrepnLog.isTraceEnabled()) {
                    TrepnLog.logDebugFormatted(TAG, "No connection to daemon present, will attempt to connect.");
                }
                (new Thread(new SocketConnector(this))).start();
            }
            else {
                if (TrepnLog.isTraceEnabled()) {
                    TrepnLog.logDebugFormatted(TAG, "Connection to daemon present, notifying listeners of established connection.");
                }
                onConnected();
            }
        }
        return connectAttempted;
    }

    /**
     * This method is called by the SocketConnector to notify the listeners of a successful connection to the local socket and starts listening to the daemon.
     * 
     * @return false if there are no callbacks registered, true otherwise.
     */
    public boolean onConnected(){
        boolean success = false;
        if (!hasCallbacks()) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to empty callback list of event.");
            }
        }
        else {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Connection was successful for %s socket.", this.protocolVersion.name());
            }
            // Every connection, new or repeated, first raises event 0.
            notifyCallbacks(new DaemonEvent(0));
            // On the first connection the reader starts and sends HANDSHAKE under CURRENT, or
            // raises 1993 under OLD.
            if (listeningThread == null) {
                listeningThread = new MessageReader(this);
                (new Thread(listeningThread)).start();

            }
            else {
                // A reader already exists, so no new handshake is sent. The watchdog is cancelled
                // and 1993 is raised directly in its place.
                if (timeoutThread != null) {
                    timeoutThread.cancel();
                }
                notifyCallbacks(new DaemonEvent(1993));
            }
            success = true;
        }
        return success;
    }

    /**
     * This method notifies the listeners that the communication with the daemon has been disconnected.
     */
    public boolean disconnect() {
        boolean success = false;
        if (!hasCallbacks()) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to empty callback list of event.");
            }
        }
        else {
            // Cancelling first keeps a still-sleeping watchdog from raising a second -1 event
            // later.
            if (timeoutThread != null) {
                timeoutThread.cancel();
            }
            notifyCallbacks(new DaemonEvent(-1));
            success = true;
        }
        return success;
    }

    /**
     * Drops references only; it neither closes the socket nor stops a running reader.
     */
    public void reset() {
        socket = null;
        listeningThread = null;
        timeoutThread = null;        
    }
}
