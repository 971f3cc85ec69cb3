/*
 * Wraps a raw ArrayList of results with the request and status it answers; the list is kept by
 * reference and never copied.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

import java.util.ArrayList;

public class EventListResponse extends CommandResponse {

    private final ArrayList items;

    public EventListResponse(Request request, ErrorCode status, ArrayList items) {
        super(request, status);
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
