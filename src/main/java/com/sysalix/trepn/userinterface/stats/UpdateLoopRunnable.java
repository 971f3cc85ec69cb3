/*
 * Repeatedly posts a SystemStatsView refresh to the activity's UI thread and then sleeps for one
 * second, until stop clears the flag. An interrupt is logged and the loop continues.
 */
package com.sysalix.trepn.userinterface.stats;

import com.sysalix.trepn.logging.TrepnLog;

class UpdateLoopRunnable implements Runnable {
    final StatsActivity activity;

    /**
     * Volatile so that a stop call from the UI thread is seen by the loop thread. It is never set
     * back to true, so a stopped instance exits at once if run again.
     */
    private volatile boolean running;

    UpdateLoopRunnable(StatsActivity activity) {
        this.activity = activity;
        this.running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        while (running) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.systemStatsView.refresh();
                }
            });

            try {
                // After stop, the loop exits only when the current sleep ends, so one more refresh
                // may already be queued.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                TrepnLog.logError(StatsActivity.TAG,
                        "The system statistics update thread was interrupted.");
            }
        }
    }
}
