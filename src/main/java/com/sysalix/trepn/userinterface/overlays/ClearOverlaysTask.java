package com.sysalix.trepn.userinterface.overlays;

/**
 * Posted once by ProcessWatcher when its loop ends, and runs on the handler thread.
 */
class ClearOverlaysTask implements Runnable {
    final ProcessWatcher watcher;

    ClearOverlaysTask(ProcessWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        // Once a new session has started its own watcher, the overlays are that session's.
        if (watcher.manager.pollerTask == null) {
            watcher.manager.clearOverlays();
        }
    }
}
