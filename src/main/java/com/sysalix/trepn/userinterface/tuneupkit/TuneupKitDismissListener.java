/*
 * When the dialog it is attached to is dismissed, clears the activity's initialState flag.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

class TuneupKitDismissListener implements DialogInterface.OnDismissListener {
    final TuneupKitActivity activity;
    
    TuneupKitDismissListener(TuneupKitActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.initialState = false;
    }
}
