/*
 * Starts the NETWORK_ACTIVITY preset as overlays via MainActivity.launchFeature rather than
 * opening NetworkUsageActivity.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class NetworkUsageOverlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    NetworkUsageOverlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.launchFeature(OverlayPreset.NETWORK_ACTIVITY);
    }
}
