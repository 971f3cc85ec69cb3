/*
 * Creates one shared SensorMonitor when this class is first initialized.
 */
package com.sysalix.trepn.collection;

class ManagerHolder {
    public static final SensorMonitor manager = new SensorMonitor();
}
