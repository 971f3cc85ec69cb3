/*
 * Opens the Preferences screen when its view is tapped, building the intent from the application
 * context and starting it from the activity.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.userinterface.preferences.Preferences;

class PreferencesClickListener implements View.OnClickListener {

    final TrepnActivity activity;

    PreferencesClickListener(TrepnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent startIntent = new Intent(activity.getApplicationContext(), Preferences.class);
        activity.startActivity(startIntent);
    }

}
