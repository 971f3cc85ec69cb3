/*
 * Maps TaskInfo keys to StatisticsRegistry objects in a TreeMap capped at 12 entries when the
 * sensor level is 4 and 20 otherwise. Adding a task when full evicts the one with the earliest
 * start time and sets the dirty flag, which stays set until clearDirty. getOrCreate reads under
 * the read lock, then checks again under the write lock before inserting. It also keeps the task
 * of the latest TaskSample passed to setCurrent.
 */
package com.sysalix.trepn.data.model;

import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.utilities.common.LockingBase;

public class SampleCache extends LockingBase {
    /**
     * The TreeMap orders keys with TaskInfo.compareTo, which compares start times, so start times
     * also decide which keys count as the same.
     */
    private final SortedMap entries;
    private boolean dirty;
    private TaskInfo current;

    public SampleCache() {
        entries = new TreeMap();
        dirty = false;
        current = null;
    }

    public StatisticsRegistry getOrCreate(TaskInfo task) {
        StatisticsRegistry result;
        lockRead();
        result = (StatisticsRegistry) entries.get(task);
        unlockRead();
        if (result == null) {
            result = new StatisticsRegistry();
            // The cap is read from preferences on each call, so a changed setting applies at the
            // next insertion.
            int maxSize = (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() == 4) ? 12 : 20;
            lockWrite();
            // Checks again because another thread may have inserted the task between releasing the
            // read lock and taking the write lock; the caller then gets that registry.
            StatisticsRegistry existing = (StatisticsRegistry) entries.get(task);
            if (existing != null) {
                unlockWrite();
                return existing;
            }
            // When full, evict the task with the earliest start time
            if (entries.size() >= maxSize) {
                // The strict less-than keeps the first of equal start times met in key order.
                TaskInfo oldest = null;
                long oldestTime = Long.MAX_VALUE;
                for (Object o : entries.keySet()) {
                    TaskInfo e = (TaskInfo) o;
                    long eTime = e.getStartTime();
                    if (eTime < oldestTime) {
                        oldestTime = eTime;
                        oldest = e;
                    }
                }
                entries.remove(oldest);
                dirty = true;
            }
            entries.put(task, result);
            unlockWrite();
        }
        return result;
    }

    /**
     * Unlike getOrCreate, this overwrites any registry already stored for the task.
     */
    public void putStats(TaskInfo task, StatisticsRegistry stats) {
        int maxSize = (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() == 4) ? 12 : 20;
        lockWrite();
        // When full, evict the task with the earliest start time
        if (entries.size() >= maxSize) {
            TaskInfo oldest = null;
            long oldestTime = Long.MAX_VALUE;
            for (Object o : entries.keySet()) {
                TaskInfo e = (TaskInfo) o;
                long eTime = e.getStartTime();
                if (eTime < oldestTime) {
                    oldestTime = eTime;
                    oldest = e;
                }
            }
            entries.remove(oldest);
            dirty = true;
        }
        entries.put(task, stats);
        unlockWrite();
    }

    /**
     * curr must be non-null, since its task is read directly.
     */
    public void setCurrent(TaskSample curr) {
        lockWrite();
        current = curr.getTask();
        unlockWrite();
    }

    /**
     * Returns the map's live key view.
     */
    public Set getKeys() {
        return entries.keySet();
    }

    public void clearDirty() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The dirty flag is left as it is.
     */
    public void clear() {
        lockWrite();
        entries.clear();
        current = null;
        unlockWrite();
    }

    public TaskInfo getCurrent() {
        return current;
    }
}
