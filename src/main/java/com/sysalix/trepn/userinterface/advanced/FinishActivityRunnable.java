/*
 * Closes the profiling screen. It first dismisses the activity's progress dialog if one is set and
 * still showing, so the dialog is not left open over a finished activity.
 */
package com.sysalix.trepn.userinterface.advanced;

class FinishActivityRunnable implements Runnable {
    final ProfilingActivity activity;
    
    FinishActivityRunnable(ProfilingActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        if (activity.progressDialog != null
                && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        
        activity.finish();
    }
}
