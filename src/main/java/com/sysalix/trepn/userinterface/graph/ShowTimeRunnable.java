/*
 * Makes the activity's chargeItem visible when run.
 */
package com.sysalix.trepn.userinterface.graph;

import android.annotation.SuppressLint;

class ShowTimeRunnable implements Runnable {

    final GraphActivity activity;

    ShowTimeRunnable(GraphActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void run() {
        activity.chargeItem.setVisible(true);
    }

}
