/*
 * Starts the performance graph preset as overlays via MainActivity.launchFeature rather than
 * opening its activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class PerformanceGraphOverlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    PerformanceGraphOverlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.PERFORMANCE_GRAPH);
    }
}
