/*
 * Holds the ProfilingManager that getInstance returns, built when this class is first used.
 */
package com.sysalix.trepn.statistics;

class ManagerHolder {
    public static final ProfilingManager instance = new ProfilingManager();
}
