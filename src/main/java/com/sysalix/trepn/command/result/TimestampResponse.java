/*
 * Holds one long timestamp with the request and status; the field is not final, but only the
 * constructor assigns it.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class TimestampResponse extends CommandResponse {

    private long timestamp;

    public TimestampResponse(Request request, ErrorCode status, long timestamp) {
        super(request, status);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
