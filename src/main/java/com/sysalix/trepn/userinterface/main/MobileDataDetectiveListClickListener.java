/*
 * Opens MobileDataDetectiveActivity for the mobile data detective preset through
 * MainActivity.launchFeatureActivity, which starts the intent only after preferences load and no
 * error dialog appears.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.userinterface.preset.MobileDataDetectiveActivity;

class MobileDataDetectiveListClickListener implements View.OnClickListener {
    final MainActivity activity;

    MobileDataDetectiveListClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent overlayIntent = new Intent(activity, MobileDataDetectiveActivity.class);
        activity.launchFeatureActivity(OverlayPreset.MOBILE_DATA_DETECTIVE, overlayIntent);
    }
}
