/*
 * Extends the control.error InvalidPreferenceException, so handlers of that type catch it along
 * with ParameterError and OverlayException.
 */
package com.sysalix.trepn.error.exception;

import com.sysalix.trepn.control.ErrorCode;

/**
 * An integer preference value was refused; the code is the preference id.
 */
public class InvalidParameterException extends com.sysalix.trepn.control.error.InvalidPreferenceException {

    public InvalidParameterException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
