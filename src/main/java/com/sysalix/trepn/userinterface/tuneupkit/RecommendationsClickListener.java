/*
 * Starts RecommendationsActivity with an explicit intent that carries no extras, so no session
 * data travels in the intent; the report activity is not finished and stays below it.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.content.Intent;
import android.view.View;

/**
 * Opens the recommendations for the session shown in the report.
 */
class RecommendationsClickListener implements View.OnClickListener {
    final TuneupKitReportActivity activity;

    RecommendationsClickListener(TuneupKitReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RecommendationsActivity.class));
    }
}
