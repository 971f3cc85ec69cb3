/*
 * When run, hides the activity's charge menu item; as a Runnable it can be posted to the UI
 * thread's queue.
 */
package com.sysalix.trepn.userinterface.graph;

import android.annotation.SuppressLint;

class HideViewTask implements Runnable {
    final GraphActivity activity;

    HideViewTask(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("NewApi")
    public void run() {
        activity.chargeItem.setVisible(false);
    }

}
