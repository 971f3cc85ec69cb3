/*
 * Runnable that opens ErrorDialogManager's dialog with TuneupKitReportActivity as owner, using an
 * inline listener that captures that activity.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

/**
 * Shows the error dialog over the report screen. Confirming it clears the active errors, records
 * the exit error and closes the report.
 */
class ErrorRunnable implements Runnable {
    final TuneupKitReportActivity activity;

    ErrorRunnable(TuneupKitReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ErrorDialogManager.getInstance().showErrorDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing comes before addExitError, so the exit error just added is not removed
                // by it; finish is the last step.
                ErrorDialogManager.getInstance().clearActiveErrors();
                ErrorDialogManager.getInstance().addExitError(activity);
                activity.finish();
            }
        });
    }
}
