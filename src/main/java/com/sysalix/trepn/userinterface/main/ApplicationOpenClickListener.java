/*
 * Dialog button handler that first clears every active error in the error dialog manager and then
 * asks the activity to open profiling for the app captured when the listener was built; which
 * button was pressed is ignored.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class ApplicationOpenClickListener implements DialogInterface.OnClickListener {

    final TrepnActivity activity;

    private final ApplicationInfo info;

    ApplicationOpenClickListener(TrepnActivity activity, ApplicationInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearActiveErrors();
        activity.openProfilingForApp(info);
    }

}
