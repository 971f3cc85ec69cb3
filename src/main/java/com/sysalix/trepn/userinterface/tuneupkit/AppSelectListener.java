/*
 * Handles a pick from the application list dialog. The clicked index is mapped through the
 * activity's app adapter to an ApplicationInfo, which is passed on for profiling confirmation.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

class AppSelectListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    
    AppSelectListener(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApplicationInfo info = activity.appAdapter.getApplicationInfo(which);
        activity.confirmStartProfiling(info);
    }
}
