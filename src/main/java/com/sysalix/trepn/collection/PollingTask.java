/*
 * Runnable that, until stopped, refreshes the monitor's process list from the given context,
 * samples those processes, and sleeps for the monitor's report interval between rounds.
 */
package com.sysalix.trepn.collection;

import android.app.ActivityManager;
import android.content.Context;

class PollingTask implements Runnable {
    final SensorMonitor manager;
    /**
     * Volatile so a stop() call from another thread is seen by the loop; the loop exits only after
     * the current round and sleep finish.
     */
    private volatile boolean running;
    private final Context context;
    private final ActivityManager activityManager;

    PollingTask(SensorMonitor manager, Context context) {
        this.manager = manager;
        this.running = true;
        this.context = context;
        this.activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Stop the task from sampling.
     */
    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        // Without the activity manager service, the task ends at once and never samples.
        if (activityManager == null) {
            return;
        }

        while (running) {
            manager.updateProcesses(context);
            manager.sampleProcesses();
            try {
                Thread.sleep(manager.reportInterval);
            } catch (InterruptedException e) {
                // Interruption is ignored; sampling continues while running.
            }
        }
    }
}
