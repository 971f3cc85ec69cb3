/*
 * Reports start, end and step as three ints alongside the request and status. The constructor
 * stores them as given, with no check that start precedes end or that step is nonzero.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class RangeResponse extends CommandResponse {

    private final int start;
    private final int end;
    private final int step;
    public RangeResponse(Request request, ErrorCode status, int start, int end, int step) {
        super(request, status);
        this.start = start;
        this.end = end;
        this.step = step;
    }
    public int getStart () { return this.start; }
    public int getEnd () { return this.end; }
    public int getStep () { return this.step; }
}
