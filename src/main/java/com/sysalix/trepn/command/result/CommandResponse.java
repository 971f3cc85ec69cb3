package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.j.records.RecordType;
import com.sysalix.trepn.j.requests.Request;

/*
 * CommandResponse is used to hold base information of a response to a command:
 * the request it answers and the resulting status.
 */
public class CommandResponse extends Record {

    private final ErrorCode status;
    private final Request request;

    /**
     * Request and status are stored as given, without null checks.
     */
    public CommandResponse (Request request, ErrorCode status) {
        this.request = request;
        this.status = status;
    }

    public Request getRequest() { return this.request; }
    public ErrorCode getStatus() { return this.status; }

    /**
     * Every subclass inherits this, so all responses report RecordType.COMMAND.
     */
    @Override
    public RecordType getRecordType( ) {
        return RecordType.COMMAND;
    }
}
