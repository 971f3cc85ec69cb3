/*
 * Runs on the UI thread for each refresh tick. It adds apps from the summary cache that the
 * activity's list lacks, updates the no-apps toast, then re-sorts the adapter in the current
 * direction.
 */
package com.sysalix.trepn.userinterface.appusage;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.AppStatsCache;

import java.util.Collection;
import java.util.Collections;

class UiRefreshTask implements Runnable {
    final RefreshThread refreshThread;

    UiRefreshTask(RefreshThread refreshThread) {
        this.refreshThread = refreshThread;
    }

    @Override
    public void run() {
        AppStatsCache cache = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();
        Collection currentApps = cache.getLock();
        cache.lockRead();
        for (AppStats app : (Collection<AppStats>) currentApps) {
            // Matching uses contains, so an entry is added once; entries are never removed here.
            if(!this.refreshThread.activity.apps.contains(app)) {
                this.refreshThread.activity.apps.add(app);
                this.refreshThread.activity.adapter.notifyDataSetChanged();
            }
        }

        this.refreshThread.activity.updateNoAppsToast();
        if(this.refreshThread.activity.sortMode.isDescending()) {
            this.refreshThread.activity.adapter
                    .sort(Collections.reverseOrder(this.refreshThread.activity.getComparator()));
        } else {
            this.refreshThread.activity.adapter.sort(this.refreshThread.activity.getComparator());
        }

        // The read lock is held through the sort and released only at the end.
        cache.unlockRead();
    }
}
