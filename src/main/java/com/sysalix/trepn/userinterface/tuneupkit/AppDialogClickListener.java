/*
 * Dialog button handler bound to one application. A click first clears every active error in the
 * shared error dialog manager, then asks the activity to start profiling that application.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class AppDialogClickListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    private final ApplicationInfo appInfo;
    
    AppDialogClickListener(TuneupKitActivity activity, ApplicationInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearActiveErrors();
        activity.startProfiling(appInfo);
    }
}
