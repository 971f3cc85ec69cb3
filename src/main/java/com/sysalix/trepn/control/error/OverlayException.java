/*
 * A kind of InvalidPreferenceException, so handlers that catch that type also catch refused
 * overlay sections.
 */
package com.sysalix.trepn.control.error;

import com.sysalix.trepn.control.ErrorCode;

/**
 * An overlay section was refused; the code is the overlay id.
 */
public class OverlayException extends InvalidPreferenceException {

    public OverlayException(ErrorCode handle, int code) {
    	super(handle, code);
    }
}
