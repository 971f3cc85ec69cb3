/*
 * Holds an untyped ArrayList of samples with the request and status; the constructor stores the
 * list reference and getItems returns that same list.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

import java.util.ArrayList;

public class SampleListResponse extends CommandResponse {

    private final ArrayList items;

    public SampleListResponse(Request request, ErrorCode status, ArrayList items) {
        super(request, status);
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
