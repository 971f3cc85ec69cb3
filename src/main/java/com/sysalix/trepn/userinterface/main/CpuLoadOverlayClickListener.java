/*
 * Starts the CPU load preset as overlays via MainActivity.launchFeature, which loads its
 * preferences and begins profiling.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class CpuLoadOverlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    CpuLoadOverlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.CPU_LOAD_OVERLAY);
    }
}
