/*
 * Reacts to one polled state of the watched process on the handler thread: when it is in the
 * foreground the overlays are all hidden, otherwise they are refreshed, and the manager's
 * foreground flag records which case held.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.app.ActivityManager.RunningAppProcessInfo;

class ProcessStateTask implements Runnable {
    private final ProcessWatcher watcher;
    private final RunningAppProcessInfo processInfo;

    ProcessStateTask(ProcessWatcher watcher, RunningAppProcessInfo processInfo) {
        super();
        this.watcher = watcher;
        this.processInfo = processInfo;
    }

    @Override
    public void run() {

        if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            watcher.manager.foreground = true;
            watcher.manager.hideAllOverlays();
        } else {
            watcher.manager.foreground = false;
            watcher.manager.refreshOverlays(false);
        }

    }

}
