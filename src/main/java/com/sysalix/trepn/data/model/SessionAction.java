/*
 * The sub-step of a session state. applyState stores it on the SessionState constant.
 */
package com.sysalix.trepn.data.model;

public enum SessionAction
{
    DEFAULT,
    BASELINING,
    RUNNING,
    STOPPING,
    EXPORTING_TO_CSV,
    SAVING_TO_DB;
}
