/*
 * Button handler for the error dialog shown by ShowConfirmRunnable. It clears active errors, then
 * pauses profiling and releases the service through the runnable's activity.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ShowConfirmRunnable parent;
    
    ConfirmClickListener(ShowConfirmRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearActiveErrors();
        parent.activity.pauseProfiling();
        parent.activity.releaseService();
    }
}
