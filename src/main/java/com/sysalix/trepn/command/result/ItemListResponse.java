/*
 * Holds an untyped ArrayList of items with the request and status; the list reference passes
 * unchanged, null included, through to getItems.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

import java.util.ArrayList;

public class ItemListResponse extends CommandResponse {

    private final ArrayList items;
    public ItemListResponse(Request request, ErrorCode status, ArrayList list) {
        super(request, status);
        this.items = list;
    }
    public ArrayList getItems () { return this.items; }
}
