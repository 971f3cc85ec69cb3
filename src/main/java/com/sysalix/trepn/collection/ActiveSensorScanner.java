package com.sysalix.trepn.collection;

import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.battery.AbstractSensor;

import java.util.Collection;

/**
 * The thread which looks for sensor work and queues up tasks to perform the work.
 */
class ActiveSensorScanner implements Runnable {
    final SensorMonitor manager;
    private volatile boolean running;

    ActiveSensorScanner(SensorMonitor manager) {
        this.manager = manager;
        running = true;
    }

    /**
     * Stop collection thread.
     */
    public void stop() {
        running = false;
    }

    /**
     * Returns true if the collection thread is running.
     * @return Returns true if the collection thread is running.
     */
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Each pass queues one task per always-sample sensor, then sleeps sampleInterval. A null
        // sensor map skips queueing, but the loop keeps running.
        while (running) {
            if (manager.sensors == null) {
                if (TrepnLog.isDebugLogging()) {
                    TrepnLog.logDebugFormatted(SensorMonitor.TAG, "The activee sensor list is null.");
                }
            } else {
                for (AbstractSensor s : (Collection<AbstractSensor>) manager.sensors.values()) {
                    // Sensors not flagged always-sample are never queued by this thread.
                    if (s.isAlwaysSample()) {
                        manager.getTaskQueue().add(new SensorTask(s));
                    }
                }
            }
            try {
                Thread.sleep(manager.sampleInterval);
            } catch (InterruptedException e) {
                // An interrupt only logs; the loop still ends only through stop().
                TrepnLog.logError(SensorMonitor.TAG,
                        "The control thread in the active collection" + " manager was woken");
            }
        }
    }
}
