/*
 * Cancel button of the analysis progress dialog: calling cancel() rather than dismiss() fires the
 * dialog's cancel listener, and that listener stops the analyze task.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final AnalyzeTask task;

    DismissClickListener(AnalyzeTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.progressDialog.cancel();
    }

}
