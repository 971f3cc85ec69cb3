/*
 * Click handler that opens the graph on the held profiling activity for any tap, whichever view
 * was clicked.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.view.View;

class ProfilingRefreshClickListener implements View.OnClickListener {
    final ProfilingActivity activity;
    
    ProfilingRefreshClickListener(ProfilingActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        activity.openGraph();
    }
}
