/*
 * Also an InvalidPreferenceException, so it is caught together with the other refused preference
 * values.
 */
package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * A string preference value was refused; the code is the preference id.
 */
public class ParameterError extends InvalidPreferenceException {

    public ParameterError(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
