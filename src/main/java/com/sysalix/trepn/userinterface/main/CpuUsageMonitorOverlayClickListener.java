/*
 * Starts the CPU usage monitor preset as overlays, instead of opening its activity, via
 * MainActivity.launchFeature.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class CpuUsageMonitorOverlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    CpuUsageMonitorOverlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.CPU_USAGE_MONITOR);
    }
}
