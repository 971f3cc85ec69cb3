/*
 * Dialog button handler that carries on profiling without storage. It clears the unmounted-media
 * and full-media errors, switches the storage type to NONE, and then starts profiling the app
 * captured at construction.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;

class ClearStorageClickListener implements DialogInterface.OnClickListener {

    final TrepnActivity activity;

    private final ApplicationInfo info;

    ClearStorageClickListener(TrepnActivity activity, ApplicationInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearError(PowerEvent.MEDIA_UNMOUNTED);
        ErrorDialogManager.getInstance().clearError(PowerEvent.MEDIA_FULL);
        // Set before startAppProfiling is called, so storage is already NONE when profiling of the
        // app begins.
        StorageManager.getCallbacks().setStorageType(StorageType.NONE);

        activity.startAppProfiling(info);
    }

}
