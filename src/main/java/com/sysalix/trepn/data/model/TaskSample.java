/*
 * A timestamped spanning event recording which task was running. Its display value is that task's
 * uid, or 0 without a task, and SampleCache.setCurrent reads the task from it.
 */
package com.sysalix.trepn.data.model;

public class TaskSample extends TimedEvent {
    private final TaskInfo task;

    public TaskSample(long timestamp, TaskInfo task) {
        super(timestamp);
        this.task = task;
    }

    public TaskInfo getTask() {
        return this.task;
    }

    @Override
    public boolean isSpanning() {
        return true;
    }

    @Override
    public int getDisplayValue() {
        return this.task != null ? this.task.getUid() : 0;
    }
}
