/*
 * Bundles an int code and a message of its own with a SessionState payload, on top of the
 * ErrorCode status and request that the base class keeps; nothing is validated.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.j.requests.Request;

public class ProfileResponse extends CommandResponse {

    private final int code;
    private final String message;
    /**
     * Exposed as the payload, but filled from the constructor's sessionState argument.
     */
    private final SessionState payload;

    public ProfileResponse(Request request, ErrorCode status, int code, String message, SessionState sessionState) {
        super(request, status);
        this.code = code;
        this.message = message;
        this.payload = sessionState;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public SessionState getPayload() {
        return payload;
    }
}
