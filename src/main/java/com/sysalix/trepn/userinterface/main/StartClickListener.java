/*
 * Start button handler with three outcomes, checked in order. While a session is saving, it shows
 * the exporting dialog. If data points are selected, it runs the storage check-and-start with no
 * target app (null). Otherwise it opens Preferences and shows a long toast asking for data points
 * to be selected.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.preferences.Preferences;

class StartClickListener implements View.OnClickListener {

    final TrepnActivity activity;

    StartClickListener(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
            activity.showExportingDialog();
        } else if (SensorManager.getInstance().hasDataPointsSelected(activity)) {
            activity.checkStorageAndStart(null);
        } else // Try to launch Trepn's settings instead
        {
            Intent startIntent = new Intent(activity.getApplicationContext(), Preferences.class);
            // The tab to open is named by the initial_tab_tag extra, whose value is the data
            // points string resource.
            startIntent.putExtra("initial_tab_tag",
                    activity.getResources().getString(R.string.preferences_data_points));
            activity.startActivity(startIntent);
            Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.zero_data_points_selected_prompt), Toast.LENGTH_LONG)
                    .show();
        }
    }

}
