/*
 * Builds the system statistics list: one overall StatsSectionView, then one section per task key
 * in the event cache. refresh runs once a second from the update loop on the UI thread. It
 * rebuilds every section when the cache is marked dirty and otherwise reuses sections by key,
 * appending new ones at the end. release only updates time fields in the sections that already
 * exist.
 */
package com.sysalix.trepn.userinterface.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SampleCache;
import com.sysalix.trepn.data.model.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SystemStatsView extends LinearLayout {
    /**
     * One section per task, looked up by TaskInfo equality. It is cleared together with
     * removeAllViews so the map and the child views stay in step.
     */
    private final ConcurrentHashMap<TaskInfo, StatsSectionView> appStatsViews = new ConcurrentHashMap<TaskInfo, StatsSectionView>();
    Context context;

    private StatsSectionView overallStats;

    public SystemStatsView(Context context) {
        super(context);

        setContext(context);
    }

    public SystemStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void refresh() {
        SampleCache cache = ProfilingManager.getInstance().getStatsHolder().getEventStats();
        // A dirty cache removes all children and sections, then clears the flag so the rebuild
        // happens once per change.
        if (cache.isDirty()) {
            removeAllViews();
            overallStats = null;
            appStatsViews.clear();
            cache.clearDirty();
        }

        // The overall section is created again after a rebuild and always added first, so it stays
        // on top.
        if (overallStats == null) {
            overallStats = new StatsSectionView(this, context, StatsScope.OVERALL);

            addView(overallStats);
        }
        overallStats.refresh();

        // Keys are copied and sorted before the read lock is taken. A section that already exists
        // keeps its place even when the sort would move it; only a dirty cache reorders the whole
        // list.
        List<TaskInfo> tasks = new ArrayList<TaskInfo>(cache.getKeys());
        Collections.sort(tasks);

        // The read lock is held while every task section refreshes from the cache.
        cache.lockRead();
        for (TaskInfo task : tasks) {
            StatsSectionView statsSection;
            if (appStatsViews.get(task) == null) {
                statsSection = new StatsSectionView(this, context, StatsScope.APP_STATE, task);
                appStatsViews.put(task, statsSection);
                addView(statsSection);
            } else {
                statsSection = appStatsViews.get(task);
            }
            statsSection.refresh();
        }
        cache.unlockRead();
    }

    /**
     * Updates only time fields and adds or removes nothing; before the first refresh, there is
     * nothing to update.
     */
    public void release() {
        if (overallStats != null) {
            overallStats.updateTimes();
        }

        for (StatsSectionView v : appStatsViews.values()) {
            v.updateTimes();
        }
    }
}
