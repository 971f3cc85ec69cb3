/*
 * Starts the mobile data detective preset as overlays through MainActivity.launchFeature instead
 * of opening its activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;

class MobileDataDetectiveOverlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    MobileDataDetectiveOverlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchFeature(OverlayPreset.MOBILE_DATA_DETECTIVE);
    }
}
