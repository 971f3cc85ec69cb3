/*
 * Confirm handler for the error prompt shown by ShowPromptRunnable: it clears all active errors,
 * stops profiling and refreshes the screen, then stops the profiler service.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class PromptConfirmListener implements DialogInterface.OnClickListener {

    final ShowPromptRunnable parent;

    PromptConfirmListener(ShowPromptRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearActiveErrors();
        parent.activity.stopProfilingAndRefresh();
        parent.activity.stopProfilerService();
    }

}
