/*
 * Carries a single int count alongside the request and status that the CommandResponse base class
 * stores for every reply.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class CountResponse extends CommandResponse {

    private final int count;

    public CountResponse(Request request, ErrorCode status, int count) {
        super(request, status);
        this.count = count;
    }

    public int getCount() { return this.count; }
}
