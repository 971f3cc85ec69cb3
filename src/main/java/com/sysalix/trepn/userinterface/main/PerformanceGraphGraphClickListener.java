/*
 * Opens PerformanceGraphActivity for the performance graph preset, the same as the row's default
 * button, via MainActivity.launchFeatureActivity.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.PerformanceGraphActivity;

class PerformanceGraphGraphClickListener implements View.OnClickListener {
    final MainActivity activity;

    PerformanceGraphGraphClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent overlayIntent;
        overlayIntent = new Intent(activity, PerformanceGraphActivity.class);
        activity.launchFeatureActivity(OverlayPreset.PERFORMANCE_GRAPH, overlayIntent);
    }
}
