/*
 * Stores the preference code beside the handle kept by ErrorBase; the code is final, and getCode
 * returns it.
 */
package com.sysalix.trepn.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * Same fields as SensorCodeException; only the exception type distinguishes the two.
 */
public class PreferenceCodeException extends ErrorBase {
	private final int code;

    public PreferenceCodeException(ErrorCode handle, int code) {
    	super(handle);
        this.code = code;
    }

    public int getCode() {
    	return code;
    }
}
