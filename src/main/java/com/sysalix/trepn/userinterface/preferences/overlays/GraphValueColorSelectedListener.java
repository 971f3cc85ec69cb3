/*
 * Applies a color picked for the graph overlay's value text. It tints the button, writes the color
 * under the value-color key, and refreshes the preview if one exists.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.SharedPreferences;
import android.widget.Button;

import com.sysalix.trepn.R;

/**
 * Listener for Graph Value color selected.
 */
 class GraphValueColorSelectedListener implements ColorSelectionListener {

    final GraphValueColorClickListener owner;
    private final Button button;

    GraphValueColorSelectedListener(GraphValueColorClickListener owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onColorSelected(int color) {
        // The button is tinted first so it shows the chosen color even when there is no preview.
        button.setBackgroundColor(color);
        SharedPreferences.Editor editor = owner.preferences.getEditor();
        editor.putInt(owner.preferences.getResources().getString(R.string.preferences_saved_overlay_value_color), color);

        // The preview may be absent, so it is reloaded only when one exists, and only after the
        // editor write.
        if (owner.preferences.getOverlayPreview() != null) {
            // Preview might be null.
            owner.preferences.getOverlayPreview().loadSavedAppearance();
        }
    }
}
