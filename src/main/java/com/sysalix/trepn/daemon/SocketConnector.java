package com.sysalix.trepn.daemon;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.IOException;

/**
 * This class is in charge of connecting to the Profiler daemon. This class is instantiated by the DaemonConnection.
 * In the case of successful connection to the daemon the DaemonConnection's onConnected method is called.
 *
 */
class SocketConnector implements Runnable {
	final DaemonConnection connection;
    private boolean connecting;

    public SocketConnector(DaemonConnection connection) {
        this.connection = connection;
        connecting = true;
    }

    /**
     * Rejects null names, names equal to the empty_string resource after trimming, and names that
     * are not alphanumeric; these return false without creating a socket.
     */
    private boolean tryConnect(final String socketName) {
        boolean success = false;
        if (socketName != null && !socketName.trim().equals(TrepnService.getContext().getString(R.string.empty_string)) && TrepnUtils.isAlphanumeric(socketName)) {
            // The socket is stored on the connection before connecting. On failure it is closed,
            // but the reference stays in place.
            connection.socket = new LocalSocket();
            try {
                // ABSTRACT namespace: the name is looked up as an abstract socket name, not as a
                // filesystem path.
                connection.socket.connect(new LocalSocketAddress(socketName, LocalSocketAddress.Namespace.ABSTRACT));
                success = true;
                if (TrepnLog.isTraceEnabled()) {
                    TrepnLog.logDebugFormatted(DaemonConnection.TAG, "Connection to daemon socket was successful.");
                }
            }
            catch (IOException e) {
                try {
                    connection.socket.close();
                }
                catch (IOException e2) {
                    if (TrepnLog.isTraceEnabled()) {
                        TrepnLog.logErrorWithException(DaemonConnection.TAG, "Could not close connecting socket.", e);
                    }
                }
                if (TrepnLog.isTraceEnabled()) {
                    TrepnLog.logErrorWithException(DaemonConnection.TAG, "Failed connection attempt to profiler daemon.", e);
                }
            }
        }
        return success;
    }

    @Override
    public void run() {
        // 5*1000 = 5000 ms. It runs beside the retry loop and is cancelled when a connect succeeds
        // or, through the connection's timeoutThread, when the connection is closed.
        final TimeoutWatchdog watchdog = new TimeoutWatchdog(connection, /*timeout*/5*1000);
        connection.timeoutThread = watchdog;
        (new Thread(watchdog)).start();
        int connectAttempts = 0;
        // Attempts are capped by the profiler_daemon_timeout_threshold resource, and clearing
        // connecting ends the loop after a success.
        while(connecting && connectAttempts < TrepnService.getContext().getResources().getInteger(R.integer.profiler_daemon_timeout_threshold)) {
            if (tryConnect(TrepnService.getContext().getResources().getString(R.string.profiler_daemon_socket_name))) {
                connecting = false;
                // Set before onConnected so the reader it starts chooses the handshake path.
                connection.protocolVersion = ProtocolVersion.CURRENT;
                watchdog.cancel();
                connection.onConnected();
            }
            else {
                ++connectAttempts;
                try {
                    // An interrupt only cuts the pause short. The attempt still counts and the
                    // loop goes on.
                    Thread.sleep(TrepnService.getContext().getResources().getInteger(R.integer.socket_connect_retry_time));
                }
                catch (InterruptedException e) {
                    if (TrepnLog.isTraceEnabled()) {
                        TrepnLog.logErrorWithException(DaemonConnection.TAG, "The connection thread to the profiler daemon has been interrupted.", e);
                    }
                }
            }
        }
        // A success exits with fewer attempts than the threshold, so equality means every attempt
        // failed. reset runs before disconnect so listeners never see the old socket; the watchdog
        // is cancelled first, as reset drops the reference disconnect would cancel it through.
        if (connectAttempts == TrepnService.getContext().getResources().getInteger(R.integer.profiler_daemon_timeout_threshold)) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(DaemonConnection.TAG, "Connection attempt to daemon has timed out.");
            }
            watchdog.cancel();
            connection.reset();
            connection.disconnect();
        }
    }
}
