/*
 * Button handler that forwards every click to TuneupKitReportActivity.emailReport, whichever view
 * was clicked; all the work lives in that activity method.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.view.View;

/**
 * Writes the report to an HTML file and offers it for sending.
 */
class EmailReportClickListener implements View.OnClickListener {
    final TuneupKitReportActivity activity;

    EmailReportClickListener(TuneupKitReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.emailReport();
    }
}
