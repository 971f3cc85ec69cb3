package com.sysalix.trepn.export;

/**
 * Query result status: data or error.
 */
public enum ResultStatus {

    DATA,

    ERROR;

}
