/*
 * Checked exception that carries an ErrorCode, set at construction and read through getHandle.
 */
package com.sysalix.trepn.error;

import com.sysalix.trepn.control.ErrorCode;

public class ErrorBase extends Exception {
	private final ErrorCode handle;

    public ErrorBase(ErrorCode handle) {
    	super();
        this.handle = handle;
    }

    public ErrorCode getHandle() {
    	return handle;
    }
}
