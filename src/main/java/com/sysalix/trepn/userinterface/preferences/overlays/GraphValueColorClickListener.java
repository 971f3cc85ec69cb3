/*
 * Opens a color chooser for the graph overlay's value text color when the button is clicked. The
 * chooser starts from the saved color, or the value-color default from resources, and reports the
 * choice to a paired selection listener.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;
import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.utilities.TrepnUtils;

class GraphValueColorClickListener implements View.OnClickListener {

    final GraphOverlayPreferences preferences;
    private final Button button;

    GraphValueColorClickListener(GraphOverlayPreferences preferences, Button button) {
        this.preferences = preferences;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // If nothing has been saved yet, the default value color from resources is used as the
        // starting value.
        int currentColor = preferences.getSavedPreferences().getInt(
                preferences.getContext().getResources().getString(R.string.preferences_saved_overlay_value_color),
                preferences.getContext().getResources().getColor(R.color.preferences_overlay_default_value_color));

        // This listener is passed as the owner so the selection listener can reach the graph
        // preferences.
        TrepnUtils.showDialog(ColorChooser
                .createDialog(preferences.getContext(), currentColor,
                        new GraphValueColorSelectedListener(this, button)));
    }
}
