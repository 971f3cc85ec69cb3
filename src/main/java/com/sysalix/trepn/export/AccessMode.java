package com.sysalix.trepn.export;

/**
 * Access mode for CommandStore instances.
 */
public enum AccessMode {

    /* Read-only */
    READ,

    /* Read-write */
    READ_WRITE;

}
