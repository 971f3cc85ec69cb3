/*
 * Holds the single StorageManager, created when this class first loads.
 */
package com.sysalix.trepn.export;

class InstanceHolder {
    public static final StorageManager INSTANCE = new StorageManager();
}
