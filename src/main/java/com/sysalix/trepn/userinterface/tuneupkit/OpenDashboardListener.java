/*
 * Opens the report screen. Profiling is paused, the activity stops receiving UI events, the
 * profiling manager's refresh thread is stopped, and the session state is set to ANALYZING. All of
 * this happens before the report activity is started.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.userinterface.events.UiEventBus;

class OpenDashboardListener implements View.OnClickListener {
    final TuneupKitActivity activity;
    
    OpenDashboardListener(TuneupKitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pauseProfiling();
        UiEventBus.getCallbacks().unregister(activity);
        ProfilingManager.getInstance().stopRefreshThread();
        ProfilingManager.getInstance().getProfileData().setState(SessionState.ANALYZING);
        
        // The application context builds the intent; startActivity is still called on the activity
        // itself.
        Intent dashboard = new Intent(activity.getApplicationContext(), TuneupKitReportActivity.class);
        activity.startActivity(dashboard);
    }
   
}
