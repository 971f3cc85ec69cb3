package com.sysalix.trepn.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * Same fields as ErrorCodeA; only the exception type distinguishes the two.
 */
public class ErrorCodeB extends ErrorBase {
	private final int code;

    public ErrorCodeB(ErrorCode handle, int code) {
    	super(handle);
        this.code = code;
    }

    public int getCode() {
    	return code;
    }
}
