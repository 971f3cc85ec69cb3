/*
 * Wraps an untyped ArrayList with the answered request and its status; getItems returns the very
 * list passed in, without copying it.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

import java.util.ArrayList;

public class ListResponse extends CommandResponse {

    private final ArrayList items;

    public ListResponse(Request request, ErrorCode status, ArrayList items) {
        super(request, status);
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
