/*
 * Runnable that refills the data points screen with the sensor list from the app's general
 * settings when it runs.
 */
package com.sysalix.trepn.userinterface.preferences;

import com.sysalix.trepn.cpu.AppPreferences;

class DataPointsUpdateTask implements Runnable {
    final DataPointsPreferences preferences;

    DataPointsUpdateTask(DataPointsPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void run() {
        preferences.populateScreen(AppPreferences.getInstance().getGeneralSettings().getSensors());
    }
}
