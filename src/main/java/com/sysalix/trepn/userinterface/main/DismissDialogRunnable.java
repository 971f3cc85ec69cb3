/*
 * Closes the activity's current dialog if one is showing, then rebuilds the main views with
 * setupViews(false); the null check covers the case where no dialog was ever assigned.
 */
package com.sysalix.trepn.userinterface.main;

class DismissDialogRunnable implements Runnable {

    final TrepnActivity activity;

    DismissDialogRunnable(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        activity.setupViews(false);
    }
}
