/*
 * Holds the single ConnectionManager, created when this class is first loaded.
 */
package com.sysalix.trepn.protocol;

/**
 * Holds the shared ConnectionManager instance.
 */
class ConnectionManagerHolder
{
    public static final ConnectionManager instance = new ConnectionManager();
}
