/*
 * A Runnable posted by ProfilingManager.scheduleUpdate that turns one setting value into new
 * sample and report intervals on the SensorMonitor. Both intervals grow by the same step count,
 * which is derived from that value.
 */
package com.sysalix.trepn.statistics;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.cpu.AppPreferences;

class IntervalUpdater implements Runnable {

    final ProfilingManager outer;

    private final int value;

    IntervalUpdater(final ProfilingManager inOuter, final int inValue) {
        this.outer = inOuter;
        this.value = inValue;
    }

    @Override
    public void run() {
        final SensorMonitor sm = SensorMonitor.getInstance();

        final int samplePeriod = SensorMonitor.getInstance().getSampleInterval();
        // The step count is (value - 1000 + 500) / 500 with integer division, and each step adds
        // 100 here. A value of 2000 gives 3 steps and adds 300 to the interval the monitor holds
        // now, so each run builds on the previous setting.
        final int sampleInterval = samplePeriod + ((this.value - 1000 + 500) / 500) * 100;

        int cores = AppPreferences.getInstance().getGeneralSettings().getSensorLevel();
        // Sensor level 4 or above starts from a 2000 ms report period, others from 1000;
        // each step adds 1000.
        final int reportPeriod = cores >= 4 ? 2000 : 1000;
        // With the same value of 2000, the report interval becomes 1000 + 3 * 1000 = 4000, or 5000
        // at sensor level 4 and above.
        final int reportInterval = reportPeriod + ((this.value - 1000 + 500) / 500) * 1000;

        sm.setSampleInterval(sampleInterval);
        sm.setReportInterval(reportInterval);
    }
}
