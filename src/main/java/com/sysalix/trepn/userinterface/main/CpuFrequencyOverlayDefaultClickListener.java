/*
 * Starts the CPU frequency preset as overlays through MainActivity.launchFeature, the same call
 * the row's graph button makes.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class CpuFrequencyOverlayDefaultClickListener implements View.OnClickListener {
    final MainActivity activity;

    CpuFrequencyOverlayDefaultClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.CPU_FREQUENCY_OVERLAY);
    }
}
