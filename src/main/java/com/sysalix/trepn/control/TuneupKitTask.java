/*
 * Runs on its own thread to start profiling an application that launchApplication has just
 * launched, after an optional delay. run sleeps, then starts profiling with the APP_TUNEUP_KIT
 * preset. It then tags the current profile session with that preset, a default app category, and
 * the launched app's info and label.
 */
package com.sysalix.trepn.control;

import android.content.pm.ApplicationInfo;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.data.model.ProfileSession;

class TuneupKitTask implements Runnable {

    final TrepnControllerImpl controller;
    /**
     * Holds the delay in seconds that launchApplication passes as timeDelay; zero or a negative
     * value skips the wait.
     */
    private final int preferenceId;
    /**
     * Used as the database name for the profiling run; launchApplication passes its newName here.
     */
    private final String preferenceValue;
    private final ApplicationInfo appInfo;
    private final String appLabel;

    TuneupKitTask(TrepnControllerImpl controller, int preferenceId,
                  String preferenceValue, ApplicationInfo appInfo,
                  String appLabel) {
        this.controller = controller;
        this.preferenceId = preferenceId;
        this.preferenceValue = preferenceValue;
        this.appInfo = appInfo;
        this.appLabel = appLabel;
    }
    @Override
    public void run() {
        if (preferenceId > 0) {
            try {
                Thread.sleep(preferenceId * 1000L);
            } catch (InterruptedException e) {}
        }
        controller.service.startProfiling(preferenceValue, true, OverlayPreset.APP_TUNEUP_KIT);
        ProfileSession profileSession =
                ProfilingManager.getInstance().getProfileData();
        if (profileSession != null) {
            profileSession.setPreset(OverlayPreset.APP_TUNEUP_KIT);
            profileSession.setAppCategory(controller.service.getResources().getString(
                    R.string.tuneupkit_settings_dialog_app_category_default));
        }
        if (appInfo != null) {
            profileSession.setAppInfo(appInfo);
            profileSession.setAppName(appLabel);
        }
    }

}
