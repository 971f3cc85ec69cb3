/*
 * Exit button handler. It pauses profiling and releases the service before finishing the activity,
 * so both steps run while the activity is still alive.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    
    ExitClickListener(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pauseProfiling();
        activity.releaseService();
        activity.finish();
    }
}
