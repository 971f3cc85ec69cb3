/*
 * Thrown for an unknown application uid; it passes the handle and uid unchanged to
 * ApplicationCodeException, which stores them.
 */
package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.ApplicationCodeException;

/**
 * An application (uid) the request named is unknown; the code is that uid.
 */
public class InvalidApplicationException extends ApplicationCodeException {

    public InvalidApplicationException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
