/*
 * Accepts the license: the acceptance is stored before setupViews runs, so setupViews passes its
 * EULA check and builds the main screen, and only then is showingLicense cleared.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.cpu.AppPreferences;

class AcceptLicenseClickListener implements View.OnClickListener {
    final MainActivity activity;

    AcceptLicenseClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppPreferences.getInstance().setEulaAccepted(activity);
        activity.setupViews(true);
        activity.showingLicense = false;
    }
}
