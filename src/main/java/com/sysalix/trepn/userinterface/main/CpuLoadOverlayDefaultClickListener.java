/*
 * Starts the CPU load preset as overlays via MainActivity.launchFeature, the same as the row's
 * overlay button.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class CpuLoadOverlayDefaultClickListener implements View.OnClickListener {
    final MainActivity activity;

    CpuLoadOverlayDefaultClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.CPU_LOAD_OVERLAY);
    }
}
