/*
 * Parent for sensor id errors in this package and elsewhere; it adds only a type over
 * SensorCodeException, which keeps the id.
 */
package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.SensorCodeException;

/**
 * A sensor id the request named is unknown or unusable; the code is that sensor id.
 */
public class InvalidSensorException extends SensorCodeException {

    public InvalidSensorException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
