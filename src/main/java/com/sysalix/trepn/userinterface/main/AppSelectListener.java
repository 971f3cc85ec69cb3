/*
 * Handles a pick in the app chooser: the clicked position indexes the activity's app adapter, and
 * the resulting app info is passed to the activity's storage check-and-start step.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

class AppSelectListener implements DialogInterface.OnClickListener {

    final TrepnActivity activity;

    AppSelectListener(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApplicationInfo info = activity.profileAppAdapter.getApplicationInfo(which);
        activity.checkStorageAndStart(info);
    }

}
