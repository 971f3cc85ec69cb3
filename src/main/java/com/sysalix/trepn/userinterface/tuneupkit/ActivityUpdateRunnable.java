/*
 * Wraps the activity's dashboard refresh in a Runnable so the refresh can be posted to run later.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

class ActivityUpdateRunnable implements Runnable {
    final TuneupKitActivity activity;
    
    ActivityUpdateRunnable(TuneupKitActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.updateDashboard();
    }
}
