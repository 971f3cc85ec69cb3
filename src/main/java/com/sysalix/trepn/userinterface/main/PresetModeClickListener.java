/*
 * Switches from advanced to preset mode: the preference is cleared, the views are rebuilt for
 * preset mode and a help dialog is shown; clicks while already in preset mode do nothing.
 */
package com.sysalix.trepn.userinterface.main;

import android.view.View;

import com.sysalix.trepn.cpu.AppPreferences;

class PresetModeClickListener implements View.OnClickListener {
    final MainActivity activity;

    PresetModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isAdvancedMode()) {
            AppPreferences p = AppPreferences.getInstance();
            p.setAdvancedMode(activity, false);
            activity.setupViews(false);

            activity.showPresetModeHelp();
        }
    }
}
