/*
 * On cancel of the analysis progress dialog, cancels the analyze task the activity currently
 * holds, allowing interruption, and dismisses the progress dialog.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final AnalyzeTask task;

    CancelListener(AnalyzeTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.analyzeTask.cancel(true);
        task.progressDialog.dismiss();
    }

}
