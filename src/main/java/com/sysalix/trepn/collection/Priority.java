package com.sysalix.trepn.collection;

/**
 * Priority values for work pool tasks.
 *
 * These are defined such that a higher priority task has a lower enum ordinal.
 * Enum.compareTo returns a negative number if the enum value is less than the provided enum.
 */
enum Priority {
    /**
     * Keep HIGH declared first: its lower ordinal sorts it ahead of LOW.
     */
    HIGH,
    LOW,
}
