/*
 * Confirmation handler for profiling one application. It clears the media-unmounted and media-full
 * errors, resets the storage manager's storage type to NONE, and then calls the activity's
 * startProfilingWithChecks for the stored application.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;

class ConfirmAppListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    private final ApplicationInfo appInfo;
    
    ConfirmAppListener(TuneupKitActivity activity, ApplicationInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearError(PowerEvent.MEDIA_UNMOUNTED);
        ErrorDialogManager.getInstance().clearError(PowerEvent.MEDIA_FULL);
        // This reset comes before the checked start, so that call always begins with storage type
        // NONE, whatever was chosen earlier.
        StorageManager.getCallbacks().setStorageType(StorageType.NONE);
        activity.startProfilingWithChecks(appInfo);
    }
}
