/*
 * Callback that receives the values chosen in the settings dialog when its Next button is pressed.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

public interface TuneupKitSettingsListener {
    public void onSettingsChosen(long delayedStart, String duration, long durationSeconds, String category, String gameCategory);
}
