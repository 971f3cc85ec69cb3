/*
 * Carries a String result with the request and status; the text is stored as passed, so it may be
 * null or empty.
 */
package com.sysalix.trepn.command.result;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.j.requests.Request;

public class TextResponse extends CommandResponse {

    private final String text;

    public TextResponse(Request request, ErrorCode status, String text) {
        super(request, status);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
