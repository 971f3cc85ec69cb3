/*
 * A ready-made failure reply: a fresh UnknownRequest with status FAIL_UNKNOWN_ERROR, needing no
 * arguments.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.UnknownRequest;

public class UnknownErrorResponse extends CommandResponse {
    public UnknownErrorResponse() {
        super(new UnknownRequest(), ErrorCode.FAIL_UNKNOWN_ERROR);
    }
}
