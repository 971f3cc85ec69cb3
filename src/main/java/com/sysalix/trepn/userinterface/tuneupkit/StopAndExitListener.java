/*
 * The field named activity holds a RecommendationsRunnable, and the real activity is reached
 * through its own activity field. A click clears active errors, registers an exit error for that
 * activity, and finishes it.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.DialogInterface;

import com.sysalix.trepn.dialogs.ErrorDialogManager;

class StopAndExitListener implements DialogInterface.OnClickListener {
    final RecommendationsRunnable activity;
    
    StopAndExitListener(RecommendationsRunnable activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ErrorDialogManager.getInstance().clearActiveErrors();
        ErrorDialogManager.getInstance().addExitError(activity.activity);
        activity.activity.finish();
    }   
}
