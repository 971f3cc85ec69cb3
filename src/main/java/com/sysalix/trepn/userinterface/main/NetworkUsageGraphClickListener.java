/*
 * Opens NetworkUsageActivity for the NETWORK_ACTIVITY preset exactly as the row's default button
 * does, via MainActivity.launchFeatureActivity.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.NetworkUsageActivity;

class NetworkUsageGraphClickListener implements View.OnClickListener {
    final MainActivity activity;

    NetworkUsageGraphClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent overlayIntent = new Intent(activity, NetworkUsageActivity.class);
        activity.launchFeatureActivity(OverlayPreset.NETWORK_ACTIVITY, overlayIntent);
    }
}
