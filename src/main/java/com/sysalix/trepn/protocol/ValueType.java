/*
 * Lists the wire types a general preference value can take, plus UNKNOWN.
 */
package com.sysalix.trepn.protocol;

/**
 * Identify the type of a value associated with a command.
 */
public enum ValueType
{
    BOOLEAN, INTEGER, STRING, UNKNOWN
}
