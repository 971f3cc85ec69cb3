package com.sysalix.trepn.export;

/**
 * The storage type for the Trepn profiler: DATABASE, meaning that
 * the points are added to the database, MEMORY, meaning that the
 * points are held in memory, or NONE, meaning that the points
 * are only recorded in the statistics.
 */
public enum StorageType {

    /* Store metrics in a database */
    DATABASE,

    /* Store metrics in memory */
    MEMORY,

    /* Don't store metrics */
    NONE;

}
