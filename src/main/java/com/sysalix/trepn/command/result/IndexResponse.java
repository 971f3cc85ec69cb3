/*
 * Reports one int index with the request and status; the value is stored unchecked, so a negative
 * index passes through unchanged.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class IndexResponse extends CommandResponse {

    private final int index;
    public IndexResponse(Request request, ErrorCode status, int index) {
        super(request, status);
        this.index = index;
    }
    public int getIndex () { return this.index; }
}
