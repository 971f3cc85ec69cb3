/*
 * Kinds of value a change can hold, used to pick the put call.
 */
package com.sysalix.trepn.utilities.common;

public enum ValueType{
   BOOLEAN,
   FLOAT,
   INT,
   LONG,
   STRING;
}
