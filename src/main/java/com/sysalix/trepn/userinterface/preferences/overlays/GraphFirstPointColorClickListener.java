/*
 * Opens a color chooser for the graph overlay's first data point color when the button is clicked.
 * The chooser starts from the saved color, or the resource default, and reports the choice to a
 * paired selection listener.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

 class GraphFirstPointColorClickListener implements View.OnClickListener {

    final GraphOverlayPreferences preferences;
    private final Button button;

    GraphFirstPointColorClickListener(GraphOverlayPreferences preferences, Button button) {
        this.preferences = preferences;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // The graph screen stores this under the same first-point key as the CPU control graph
        // screen.
        int currentColor = preferences.getSavedPreferences().getInt(
                preferences.getContext().getResources().getString(R.string.preferences_saved_overlay_first_data_point_color),
                preferences.getContext().getResources().getColor(R.color.preferences_overlay_default_first_data_point_color));

        // This listener is passed as the owner so the selection listener can reach the graph
        // preferences.
        TrepnUtils.showDialog(ColorChooser.createDialog(preferences.getContext(),
                currentColor, new GraphFirstPointColorSelectedListener(this, button)));
    }

}
