/*
 * The handle goes to ErrorBase and the int code is stored here as final, so getCode always returns
 * the constructor's value.
 */
package com.sysalix.trepn.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * Adds an integer code beside the handle; PreferenceCodeException and ApplicationCodeException
 * have exactly the same fields.
 */
public class SensorCodeException extends ErrorBase {
	private final int code;

    public SensorCodeException(ErrorCode handle, int code) {
    	super(handle);
        this.code = code;
    }

    public int getCode() {
    	return code;
    }
}
