package com.sysalix.trepn.daemon;

import android.os.Parcel;

/**
 * 
 * This class represents a message that is passed to the listeners. The message contains the following fields:
 * code - The type of Command that was received from the daemon.
 * payload - the parcelable received from the daemon. 
 *
 */
public class DaemonEvent {
    /**
     * Holds a command code from the daemon, or 0, 1993 or -1 raised locally by DaemonConnection.
     */
    private int code;
    /**
     * Null for locally raised events. MessageReader recycles this parcel right after
     * notifyCallbacks returns.
     */
    private Parcel payload;
    
    public DaemonEvent(int code) {
        setCode(code);
        setPayload(null);
    }
    
    public DaemonEvent(int code, Parcel payload) {
        setCode(code);
        setPayload(payload);
    }

    public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setPayload(Parcel payload) {
		this.payload = payload;
	}

	public Parcel getPayload() {
		return payload;
	}
}
