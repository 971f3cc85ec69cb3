/*
 * Shows the error manager's error dialog for the activity. Its button handler clears errors,
 * pauses profiling and releases the service.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ShowConfirmRunnable implements Runnable {
    final TuneupKitActivity activity;
    
    ShowConfirmRunnable(TuneupKitActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        ErrorDialogManager.getInstance().showErrorDialog(activity, new ConfirmClickListener(this));
    }
}
