/*
 * Saves the overlay settings from the preferences activity, sends a PREFERENCES_CHANGED event for
 * the activity's overlay id, and closes the activity.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.view.View;

import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;

 class SaveAndFinishClickListener implements View.OnClickListener {

    final OverlayPreferencesActivity activity;
    private final SingleOverlayPreferences preferences;

    SaveAndFinishClickListener(OverlayPreferencesActivity activity,
                               SingleOverlayPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View view) {
        // Saving comes before notifying and finishing, so listeners can read the stored values.
        preferences.saveOverlayPreferences();
        OverlayEventHub.getCallbacks().notifyCallbacks(
                new OverlayEvent(activity.overlayId, OverlayAction.PREFERENCES_CHANGED));
        activity.finish();
    }
}
