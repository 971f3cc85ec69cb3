/*
 * Handles the graph overlay's show-value checkbox by writing its checked state under the saved
 * show-value key. It then asks the overlay preview, when one exists, to reload its appearance.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.sysalix.trepn.R;

 class GraphShowValueListener implements CompoundButton.OnCheckedChangeListener {

    final GraphOverlayPreferences preferences;

    GraphShowValueListener(GraphOverlayPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        // The bar chart screen writes its state under this same key.
        final SharedPreferences.Editor editor = preferences.getEditor();
        editor.putBoolean(preferences.getResources().getString(
                R.string.preferences_saved_overlay_show_value), state);

        // The preview is only refreshed if the screen has one.
        if (preferences.getOverlayPreview() != null) {
            // Preview might be null.
            preferences.getOverlayPreview().loadSavedAppearance();
        }
    }

}
