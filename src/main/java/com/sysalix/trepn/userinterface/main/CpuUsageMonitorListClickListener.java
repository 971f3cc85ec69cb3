/*
 * Opens CpuUsageMonitorActivity for the CPU usage monitor preset, identical to the row's default
 * button; MainActivity.launchFeatureActivity starts the intent only if no error dialog is shown.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.CpuUsageMonitorActivity;

class CpuUsageMonitorListClickListener implements View.OnClickListener {
    final MainActivity activity;

    CpuUsageMonitorListClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent overlayIntent = new Intent(activity, CpuUsageMonitorActivity.class);
        activity.launchFeatureActivity(OverlayPreset.CPU_USAGE_MONITOR, overlayIntent);
    }
}
