/*
 * Closes the activity's current dialog if one exists and is showing, then calls
 * updateLayoutForState with false in every case.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

//Dismiss & cleanup callback
class DismissDialogRunnable implements Runnable {
    final TuneupKitActivity activity;
    
    DismissDialogRunnable(TuneupKitActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        activity.updateLayoutForState(false);
    }
}
