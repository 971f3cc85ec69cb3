package com.sysalix.trepn.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * Adds an integer code beside the handle; ErrorCodeB and ErrorCodeC have exactly the same fields.
 */
public class ErrorCodeA extends ErrorBase {
	private final int code;

    public ErrorCodeA(ErrorCode handle, int code) {
    	super(handle);
        this.code = code;
    }

    public int getCode() {
    	return code;
    }
}
