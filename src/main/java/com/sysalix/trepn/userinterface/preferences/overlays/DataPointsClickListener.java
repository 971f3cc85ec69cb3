/*
 * Toggles an overlay on or off when clicked and enables or disables its spinner container to
 * match. When the overlay becomes enabled, it records each valid data point id of the overlay in a
 * separate private preferences file. It then asks the overlay to redraw.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

class DataPointsClickListener implements View.OnClickListener {

    final OverlayLayout layout;
    private final OverlayBaseView overlay;
    private final LinearLayout container;

    DataPointsClickListener(OverlayLayout layout,
                            OverlayBaseView overlay, LinearLayout container) {
        this.layout = layout;
        this.overlay = overlay;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The toggle happens first, so every check below reads the new enabled state.
        overlay.toggleEnabled();
        LinearLayout spinnerArea = container;
        spinnerArea.setEnabled(overlay.isOverlayEnabled());

        if (overlay.isOverlayEnabled()) {

            // The preferences file name comes from a string resource, and it is separate from the
            // overlay appearance settings.
            SharedPreferences sharedPrefs = layout.getContext().getSharedPreferences(
                    layout.getResources().getString(R.string.preferences_saved_data_points),
                    Context.MODE_PRIVATE);

            int[] dataPoints = overlay.getDataPoints();

            for (int datapoint : dataPoints) {
                // An id is stored only if it is not already a key, is not -1, and the sensor
                // manager knows it. For example, with ids {3, -1, 3} and 3 known, 3 is written
                // once and -1 is skipped.
                if (!sharedPrefs.contains(String.valueOf(datapoint))
                        && datapoint != -1 && SensorManager.getInstance().getDataPoint(datapoint) != null) {
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    // The key is the id as a string and the value is the same id as an int.
                    edit.putInt(String.valueOf(datapoint), datapoint);
                    edit.apply();
                }
            }
        }

        // postInvalidate schedules a redraw and can be called from any thread.
        overlay.postInvalidate();
    }
}
