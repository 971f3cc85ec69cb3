/*
 * A narrower InvalidSensorException for unavailable data points, caught by any handler of its
 * parent type.
 */
package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * A data-point sensor id that is not available; the code is that sensor id.
 */
public class SensorException extends InvalidSensorException {

    public SensorException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
