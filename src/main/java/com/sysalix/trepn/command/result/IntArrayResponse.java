/*
 * Returns an int array result; the constructor keeps the caller's array and getValues hands back
 * that same array, so changes are shared.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class IntArrayResponse extends CommandResponse {

    private final int[] values;

    public IntArrayResponse(Request request, ErrorCode status, int[] values) {
        super(request, status);
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }
}
