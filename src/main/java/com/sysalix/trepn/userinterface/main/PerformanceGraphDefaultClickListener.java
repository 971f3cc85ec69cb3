/*
 * Opens PerformanceGraphActivity for the performance graph preset through
 * MainActivity.launchFeatureActivity, which starts the intent only when no error dialog is shown.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.PerformanceGraphActivity;

class PerformanceGraphDefaultClickListener implements View.OnClickListener {
    final MainActivity activity;

    PerformanceGraphDefaultClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent overlayIntent = new Intent(activity, PerformanceGraphActivity.class);
        activity.launchFeatureActivity(OverlayPreset.PERFORMANCE_GRAPH, overlayIntent);
    }
}
