package com.sysalix.trepn.userinterface.graph;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

/**
 * A Runnable which shows an error dialog whose confirmation closes the graph activity
 */
class ExitConfirmTask implements Runnable {

    final GraphActivity activity;

    ExitConfirmTask(GraphActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog
     * 
     */
    @Override
    public void run() {
        // The listener is given this task so it can reach the activity when the user confirms.
        ErrorDialogManager.getInstance().showErrorDialogWithOptions(
                activity, new ExitConfirmClickListener(this), true);
    }
}
