/*
 * Start button handler that calls the activity's beginProfiling directly, with no confirmation
 * step.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final TuneupKitActivity activity;
    
    StartClickListener(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.beginProfiling();
    }
}
