/*
 * When the countdown dialog is cancelled, stops the task's polling loop and marks the task
 * cancelled, so the finishing step does not begin profiling.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

class DelayedStartCancelListener implements DialogInterface.OnCancelListener {
    final DelayedStartTask task;
    
    DelayedStartCancelListener(DelayedStartTask task) {
        this.task = task;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        task.running = false;
        task.cancelled = true;
    }
}
