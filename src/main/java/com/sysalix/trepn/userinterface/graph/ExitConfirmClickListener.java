/*
 * On confirmation it clears the active errors, registers an exit error for the task's activity and
 * then finishes that activity, which closes the graph screen behind the dialog.
 */
package com.sysalix.trepn.userinterface.graph;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

/**
 * A listener which processes confirmation to exit.
 */
class ExitConfirmClickListener implements DialogInterface.OnClickListener {

    final ExitConfirmTask task;
    
    ExitConfirmClickListener(ExitConfirmTask task) {
        this.task = task;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearActiveErrors();
        ErrorDialogManager.getInstance().addExitError(task.activity);
        
        task.activity.finish();
    }
}
