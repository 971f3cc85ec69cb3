package com.sysalix.trepn.daemon;

import android.os.Parcel;
import android.util.Log;

import com.sysalix.trepn.logging.TrepnLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class is in charge of listening to the profiler daemon. It is send as a
 * runnable thread which is executed at the start of the daemon connection
 * establishment. This thread then waits for responses coming back from the
 * profiler daemon and sets up the payload as a parcelable to be sent back to
 * whatever is listening too.
 * 
 * As long as the thread stays connected, it will stays alive.
 * 
 * 
 */
class MessageReader implements Runnable {
	/**
	 * One reader runs per connection; DaemonConnection.onConnected starts it only when none
	 * exists.
	 */
	final DaemonConnection connection;
	private volatile boolean listening;

	MessageReader(final DaemonConnection connection) {
		this.connection = connection;
		this.listening = true;
	}

	/**
	 * Takes effect only when the loop next checks listening.
	 */
	public void stop() {
		listening = false;
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, and returns null if the stream ends
	 * first. For example, 20000 is read as 8192 + 8192 + 3616. The buffers are capped so a large
	 * length field does not allocate that size up front, and a 4-byte length field takes 4 bytes.
	 */
	private static byte[] readPayload(final InputStream in, final int length) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		final byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			final int count = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (count == -1) {
				return null;
			}
			out.write(chunk, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	@Override
	public void run() {
		int returnCode;
		int returnRequestID;
		int messageLength;
		byte[] messageLengthBytes;
		byte[] returnPayload;
		Parcel returnPayloadParcel;
		InputStream reader = null;
			
		if (connection.socket != null && connection.socket.isConnected()) {
			try {
				reader = connection.socket.getInputStream();
				// Discards bytes already buffered before the handshake, so they are not parsed as
				// a frame.
				reader.skip(reader.available());
				// OLD daemons cannot take a handshake, so 1993 is raised locally in place of the
				// reply.
				if (connection.protocolVersion == ProtocolVersion.CURRENT){
					connection.sendSimpleCommand(Command.HANDSHAKE);
				}
				else if (connection.protocolVersion == ProtocolVersion.OLD)
				{
					connection.notifyCallbacks(new DaemonEvent(1993));
				}
			}
			catch (IOException e) {
				TrepnLog.logErrorWithException(DaemonConnection.TAG, "Could not get the input stream for socket.", e);
				listening = false;
			}

		}
		else {
			listening = false;
			if(TrepnLog.isTraceEnabled()){
			    TrepnLog.logDebugFormatted(DaemonConnection.TAG, "The connection socket is either null or not connected");
			}
		}

		while (listening) {
			ByteBuffer intBytesBuffer;

			try {
				// At end of stream nothing is parsed, and the loop stops.
				messageLengthBytes = readPayload(reader, 4);
				if (messageLengthBytes != null) {
					// the message length is sent as a little endian int
					intBytesBuffer = ByteBuffer.wrap(messageLengthBytes);
					intBytesBuffer.order(ByteOrder.LITTLE_ENDIAN);					
					// Little-endian length: the bytes 10 00 00 00 give 16. A negative length skips
					// the frame.
					messageLength = intBytesBuffer.getInt();
					returnPayload = messageLength < 0 ? null : readPayload(reader, messageLength);
					if (messageLength < 0 && TrepnLog.isTraceEnabled()) {
						TrepnLog.logDebugFormatted(DaemonConnection.TAG, "Invalid message length field received");
					}
					if (returnPayload != null) {
						// read in a Parcel's worth of data
						// create a new parcel
							returnPayloadParcel = Parcel.obtain();
							// set the data
							returnPayloadParcel.unmarshall(returnPayload, 0, returnPayload.length);
							returnPayloadParcel.setDataPosition(0);
							// read the command code, then the request ID
							returnCode = returnPayloadParcel.readInt();
							// Each frame holds a command code, then a request ID. Frames with a
							// negative ID are not passed to listeners.
							returnRequestID = returnPayloadParcel.readInt();
							// verify we have a request ID
							if (returnRequestID < 0) {
								if (TrepnLog.isTraceEnabled()) {
									TrepnLog.logDebugFormatted(DaemonConnection.TAG, "Invalid Request ID field received");
								}
							}
							else {
								if (TrepnLog.isTraceEnabled()) {
									TrepnLog.logDebugFormatted(DaemonConnection.TAG, "Received %s command from daemon.", returnCode);
								}
								connection.notifyCallbacks(new DaemonEvent(returnCode, returnPayloadParcel));
							}
							// Recycled whether or not listeners were notified.
							returnPayloadParcel.recycle();
						}
					}
					else {
						listening = false;
					}
			}
			catch (IOException e) {
				// A closed or broken socket throws on every read, so a communication error ends
				// the loop, as the end of the stream does.
				listening = false;
				if (TrepnLog.isTraceEnabled()) {
					Log.d(DaemonConnection.TAG, "The listening thread encountered a communication error.");
				}
			}
		}
	}
}
