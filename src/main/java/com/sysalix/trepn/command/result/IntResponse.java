/*
 * Carries one plain int result next to the request and status that the CommandResponse base class
 * holds for each reply.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class IntResponse extends CommandResponse {

    private final int value;

    public IntResponse(Request request, ErrorCode status, int value) {
        super(request, status);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
