/*
 * Parent for refused preference, overlay and parameter values; it adds nothing to
 * PreferenceCodeException except a type callers can catch.
 */
package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.PreferenceCodeException;

/**
 * A preference or overlay value was refused; the code is the preference or overlay id.
 */
public class InvalidPreferenceException extends PreferenceCodeException {

    public InvalidPreferenceException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
