/*
 * Has the same simple name as its parent in control.error, which is why the parent is written with
 * its full package name.
 */
package com.sysalix.trepn.error.exception;

import com.sysalix.trepn.control.ErrorCode;

/**
 * A sensor id given as a preference value is unknown; the code is that value.
 */
public class InvalidSensorException extends com.sysalix.trepn.control.error.InvalidSensorException {

    public InvalidSensorException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
