/*
 * Runnable that opens ErrorDialogManager's dialog on RecommendationsActivity, passing itself to
 * StopAndExitListener, which can reach the activity through this object's package-visible field.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

/**
 * Shows the error dialog over the recommendations screen; confirming it closes the screen through
 * StopAndExitListener.
 */
class RecommendationsRunnable implements Runnable {
    final RecommendationsActivity activity;

    RecommendationsRunnable(RecommendationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ErrorDialogManager.getInstance().showErrorDialog(activity, new StopAndExitListener(this));
    }
}
