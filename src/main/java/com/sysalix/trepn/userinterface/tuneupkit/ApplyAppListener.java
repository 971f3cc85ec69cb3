/*
 * Dialog button handler bound to the application chosen when the dialog was built. A click hands
 * that application to the activity's checkStorage.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

class ApplyAppListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    private final ApplicationInfo appInfo;
    
    ApplyAppListener(TuneupKitActivity activity, ApplicationInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkStorage(appInfo);
    }
}
