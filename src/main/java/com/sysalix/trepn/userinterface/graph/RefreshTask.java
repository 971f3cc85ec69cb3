package com.sysalix.trepn.userinterface.graph;

/**
 * A Runnable used to call the refresh method on a GraphActivity.
 */
class RefreshTask implements Runnable {
    final GraphActivity activity;

    RefreshTask(GraphActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Wraps refresh so it can be posted and run later instead of called directly.
        activity.updateNoAppsWarning();
    }
}
