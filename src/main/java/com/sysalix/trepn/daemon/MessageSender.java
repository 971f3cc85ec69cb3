/*
 * Writes one marshalled Parcel to the daemon socket on its own thread. A failed write is retried
 * after a one-second sleep, for at most five attempts. After five failures it closes the socket,
 * clears the connection state and notifies listeners of the disconnect. The Parcel is recycled
 * afterwards. If closeWhenDone is set, the sender also stops the reader and closes and clears the
 * shared socket.
 */
package com.sysalix.trepn.daemon;

import android.os.Parcel;

import com.sysalix.trepn.logging.TrepnLog;

import java.io.IOException;

/**
 * This class is in charge of sending commands to the profiler daemon service.
 * It can get called from anywhere in the code and is sent as a runnable thread.
 * Multiple instances of that class can be started at the same time.
 * 
 * This class will quit as soon as the message has been sent successfully.
 * 
 * 
 */
class MessageSender extends Thread {
	final DaemonConnection connection;
    private final boolean closeWhenDone;
	private Parcel message;
    /**
     * Stays true until the write succeeds or the message turns out to be null. The loop also ends
     * if the socket is null.
     */
    private boolean pending;

    public MessageSender(DaemonConnection connection,Parcel message) {
        this(connection, message, /*disconnect after send*/false);
    }

    public MessageSender(DaemonConnection connection, Parcel messageToSend, boolean disconnectAfterSend) {
        super();
        this.connection = connection;
        message = messageToSend;
        pending = true;
        closeWhenDone = disconnectAfterSend;
    }

    @Override()
    public void run() {
        if (pending && message == null) {
            if (TrepnLog.isTraceEnabled()) {
                TrepnLog.logDebugFormatted(DaemonConnection.TAG, "The message requested to be sent to the profiler daemon is null.");
            }
            pending = false;
        }
        int retries = 0;

        // If the socket is already null, no write is attempted and no timeout is reported. The
        // message is still recycled below.
        while (connection.socket != null && pending && retries < 5) {
            if(message == null) {
            	if (TrepnLog.isTraceEnabled()) {
                    TrepnLog.logDebugFormatted(DaemonConnection.TAG, "The message requested to be sent to the profiler daemon is null.");
                }
                pending = false;
            } else {
	            try {
	                final byte[] messageByteArray = message.marshall();
	                connection.socket.getOutputStream().write(messageByteArray);	                
	                pending = false;
	            }
	            catch (IOException e) {
	                if (TrepnLog.isTraceEnabled()) {
	                    TrepnLog.logDebugFormatted(DaemonConnection.TAG, "The sending thread encountered a communication error");
	                }
	                // Only IOExceptions count as failures. Five failures with 1000 ms sleeps give
	                // about five seconds before the sender gives up.
	                ++retries;
	                try {
	                    Thread.sleep(/*sleepTime*/1000);
	                }
	                catch (InterruptedException e1) {
	                    if (TrepnLog.isTraceEnabled()) {
	                        TrepnLog.logDebugFormatted(DaemonConnection.TAG, "The sending thread was interrupted.");
	                    }
	                } 
	            }
            }
        }
        
        // Reached only after five failed writes. The socket is checked again because another
        // thread may have cleared it.
        if (retries == 5) {
            TrepnLog.logError(DaemonConnection.TAG, "Sending request to daemon has timed out.");
            try {
            	if(connection.socket != null) {
            		connection.socket.close();	
            	}            
            }
            catch (IOException e) {
                // ignore
            }
            // reset clears the socket, reader and watchdog references before disconnect sends the
            // -1 event to listeners.
            connection.reset();
            connection.disconnect();
        }
        
        // The Parcel is recycled whatever the outcome, so the caller must not reuse it after
        // starting the sender.
        if(message != null) {
        	message.recycle();
        }
        
        if (closeWhenDone) {
            // Stops the reader held by the singleton connection. Closing the socket next can make
            // a read blocked in the reader fail, which ends its loop.
            boolean stopped = DaemonConnection.getCallbacks().stopListening();
            if (!stopped) {
                TrepnLog.logDebugFormatted(DaemonConnection.TAG, "Could not stop connection manager from listening to messages");
            }
            if (connection.socket != null) {
                try {
                    connection.socket.close();
                }
                catch (IOException e) {
                    // ignore
                }
                connection.socket = null;
            }
        }
    }
}
