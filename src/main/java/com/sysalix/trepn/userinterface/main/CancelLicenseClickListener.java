/*
 * Handles the license Cancel button by finishing MainActivity; nothing is saved, so setupViews
 * shows the license again on its next run.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

class CancelLicenseClickListener implements View.OnClickListener {
    final MainActivity activity;

    CancelLicenseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
