/*
 * Handles a checkbox on the multicore bar chart overlay settings by writing its checked state
 * under the saved show-value key. It then asks the overlay preview, when one exists, to reload its
 * appearance from the saved settings.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.sysalix.trepn.R;

class BarChartShowValueListener implements CompoundButton.OnCheckedChangeListener {

    final MulticoreBarChartOverlayPreferences preferences;

    BarChartShowValueListener(MulticoreBarChartOverlayPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
        // The editor comes from the preferences screen, so the screen decides whether and when the
        // value is committed.
        final SharedPreferences.Editor editor = preferences.getEditor();
        editor.putBoolean(preferences.getResources().getString(
                R.string.preferences_saved_overlay_show_value), state);

        // The preview is only refreshed if the screen has one, which avoids a null dereference.
        if (preferences.getOverlayPreview() != null) {
            // Preview might be null.
            preferences.getOverlayPreview().loadSavedAppearance();
        }
    }
}
