/*
 * Starts the CPU frequency preset as overlays through MainActivity.launchFeature, exactly as the
 * row's default button does.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class CpuFrequencyOverlayGraphClickListener implements View.OnClickListener {
    final MainActivity activity;

    CpuFrequencyOverlayGraphClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.CPU_FREQUENCY_OVERLAY);
    }
}
