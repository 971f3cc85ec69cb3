/*
 * Runnable that, until stopped, posts a UiRefreshTask to the activity's UI thread and then sleeps.
 * The sleep is 2000 ms when the sensor level setting is 4 or more, else 1000 ms.
 */
package com.sysalix.trepn.userinterface.appusage;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.logging.TrepnLog;

class RefreshThread implements Runnable {
    final AppUsageActivity activity;
    /**
     * Volatile so a stop from the UI thread is seen by the loop on its own thread; the loop ends
     * after its current sleep.
     */
    private volatile boolean running;

    RefreshThread(AppUsageActivity activity) {
        this.activity = activity;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void run() {
        while(this.running) {
            this.activity.runOnUiThread(new UiRefreshTask(this));

            try {
                if(AppPreferences.getInstance().getGeneralSettings().getSensorLevel() >= 4) {
                    Thread.sleep(2000L);
                } else {
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                // An interrupt only logs; the loop keeps going while running is true.
                TrepnLog.logError(AppUsageActivity.TAG, "The application update thread was woken.");
            }
        }

    }
}
