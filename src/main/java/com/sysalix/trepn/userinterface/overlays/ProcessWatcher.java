/*
 * Background polling loop that, every 100 ms while running, scans the running processes for one
 * named like the given package and, during a profiling session that is not baselining, posts a
 * ProcessStateTask for it to the manager's handler. OverlayManager.start creates it and runs it on
 * its own thread; stop clears the volatile flag, so the loop ends after its current pass.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.statistics.ProfilingManager;

import java.util.List;

class ProcessWatcher implements Runnable {
    final OverlayManager manager;

    private final Context context;
    private final String packageName;

    private volatile boolean running;

    public ProcessWatcher(
            OverlayManager manager,
            Context context,
            String packageName) {
        super();
        this.manager = manager;
        this.context = context;
        this.packageName = packageName;
        this.running = true;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void run() {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        try {
            while (this.running) {
                List<RunningAppProcessInfo> pids = am.getRunningAppProcesses();
                for (RunningAppProcessInfo process : pids) {
                    ProfileSession ps = ProfilingManager.getInstance()
                            .getProfileData();

                    SessionState sessionState = ps.getState();

                    if (process.processName.equals(this.packageName)
                            && manager.handler != null
                            && sessionState == SessionState.PROFILING
                            && sessionState.getAction() != SessionAction.BASELINING) {
                        manager.handler.post(new ProcessStateTask(this,
                                process));
                    }
                }
                Thread.sleep(100);
            }
            // Runs only after a normal loop exit, not on interruption; the posted task clears the
            // overlays unless a new watcher was started meanwhile.
            manager.handler.post(new ClearOverlaysTask(this));

        } catch (InterruptedException e) {
        }

    }
}
