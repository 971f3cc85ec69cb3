/*
 * Opens a color chooser for the CPU control graph's first data point color when the button is
 * clicked. The chooser starts from the saved color and reports the choice to a paired selection
 * listener.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

 class CpuFirstPointColorClickListener implements View.OnClickListener {

    final CpuControlGraphOverlayPreferences preferences;
    private final Button button;

    CpuFirstPointColorClickListener(CpuControlGraphOverlayPreferences preferences,
                                    Button button) {
        this.preferences = preferences;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // If nothing has been saved yet, the default color from resources is used as the starting
        // value.
        int currentColor = preferences.getSavedPreferences().getInt(
                preferences.getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                preferences.getContext().getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));

        // This listener is passed as the owner so the selection listener can reach the same
        // preferences screen.
        TrepnUtils.showDialog(ColorChooser.createDialog(preferences.getContext(),
                currentColor, new CpuFirstPointColorSelectedListener(this, button)));
    }
}
