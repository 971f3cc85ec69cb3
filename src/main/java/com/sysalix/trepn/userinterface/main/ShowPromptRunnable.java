/*
 * Shows the error dialog on the activity with PromptConfirmListener as its confirm action, and
 * that listener reaches the activity back through this runnable.
 */
package com.sysalix.trepn.userinterface.main;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ShowPromptRunnable implements Runnable {

    final TrepnActivity activity;

    ShowPromptRunnable(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ErrorDialogManager.getInstance().showErrorDialog(activity, new PromptConfirmListener(this));
    }

}
