/*
 * Opens NetworkUsageActivity for the NETWORK_ACTIVITY preset through
 * MainActivity.launchFeatureActivity, which starts the intent only when no error dialog is shown.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.NetworkUsageActivity;

class NetworkUsageDefaultClickListener implements View.OnClickListener {
    final MainActivity activity;

    NetworkUsageDefaultClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent overlayIntent = new Intent(activity, NetworkUsageActivity.class);
        activity.launchFeatureActivity(OverlayPreset.NETWORK_ACTIVITY, overlayIntent);
    }
}
