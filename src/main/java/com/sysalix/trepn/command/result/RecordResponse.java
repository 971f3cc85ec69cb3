/*
 * Returns one SessionState, read through getRecord, together with the request and status held by
 * CommandResponse; the object is stored by reference.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.j.requests.Request;

public class RecordResponse extends CommandResponse {

    private final SessionState record;
    public RecordResponse(Request request, ErrorCode status, SessionState record) {
        super(request, status);
        this.record = record;
    }
    public SessionState getRecord () { return this.record; }
}
