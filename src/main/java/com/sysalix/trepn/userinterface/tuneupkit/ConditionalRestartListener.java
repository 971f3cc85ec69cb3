/*
 * Dialog button handler whose effect is fixed at construction. When restartAfter is true a click
 * calls the activity's beginProfiling; otherwise the click does nothing further.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

class ConditionalRestartListener implements DialogInterface.OnClickListener {
    final TuneupKitActivity activity;
    private final boolean restartAfter;
    
    ConditionalRestartListener(TuneupKitActivity activity, boolean restartAfter) {
        this.activity = activity;
        this.restartAfter = restartAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (restartAfter) {
            activity.beginProfiling();
        }
    }   
}
