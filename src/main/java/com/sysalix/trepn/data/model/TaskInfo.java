/*
 * Identifies one task by pid and uid, with a name and start and end times. The pid serves as its
 * lock key while ordering uses the start time, which is also how SampleCache's TreeMap tells keys
 * apart.
 */
package com.sysalix.trepn.data.model;

import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.common.LockingBase;

public class TaskInfo extends LockingBase implements Comparable {
    private int pid;
    private int uid;
    private String name;
    private long startTime;
    private long endTime;

    public TaskInfo(int pid, int uid) {
        this(pid, uid, "", 0L, 0L);
    }

    public TaskInfo(int pid, int uid, String name, long startTime) {
        this(pid, uid, name, startTime, 0L);
    }

    /**
     * A null name is stored as an empty string, so hasName is false for it.
     */
    public TaskInfo(int pid, int uid, String name, long startTime, long endTime) {
        this.pid = pid;
        this.uid = uid;
        this.name = name == null ? "" : name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getLock() {
        return this.pid;
    }

    /**
     * A null argument throws NullPointerException, unlike the compare helpers of AppStats and
     * ProcessInfo.
     */
    public int compareStartTime(TaskInfo o) {
        return Long.valueOf(this.getStartTime()).compareTo(o.getStartTime());
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.lockRead();
        this.name = name;
        this.unlockRead();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    @Override
    public int compareTo(Object another) {
        return this.compareStartTime((TaskInfo) another);
    }

    public int getUid() {
        return this.uid;
    }

    public String getName() {
        return this.name;
    }

    public boolean hasName() {
        return !TrepnUtils.isNullOrEmpty(this.name);
    }
}
