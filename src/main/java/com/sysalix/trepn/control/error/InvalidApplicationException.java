package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.ErrorCodeC;

/**
 * An application (uid) the request named is unknown; the code is that uid.
 */
public class InvalidApplicationException extends ErrorCodeC {

    public InvalidApplicationException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
