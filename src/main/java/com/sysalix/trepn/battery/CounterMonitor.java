/*
 * Emits the current task on every sample and starts a new task each time the value changes.
 * setValue builds a fresh TaskInfo stamped with milliseconds since the sensor monitor started and
 * registers it with the profiling event statistics. sample() adds a TaskSample for whichever task
 * is current and ignores the dirty flag.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;

public class CounterMonitor extends ChangeTrackedSampler {

    /**
     * Next task id. nextId() post-increments, so ids run 0, 1, 2 until resetTasks() restarts them.
     */
    private int counter = 0;

    private TaskInfo taskInfo;

    public CounterMonitor(int id, MetricType metricType, String name,
                          String label) {
        super(id, metricType, name);
        taskInfo = new TaskInfo(nextId(), 0, null, 0L);
    }

    private int nextId() {
        return counter++;
    }

    @Override
    public void setLabel(String label) {
        taskInfo.setName(label);
    }

    @Override
    public void sample() {
        long time = System.currentTimeMillis()
                - SensorMonitor.getInstance().getStartTime();
        addSample(new TaskSample(time, taskInfo));
    }

    @Override
    public void setValue(int value) {
        // An equal value keeps the current task and its start time. Example: if the current task's
        // getUid() is 4, setValue(-1) stores 5 and starts a task for it.
        if (this.value != value) {
            // -1 continues with the value after the current task's
            this.value = value == -1 ? taskInfo
                    .getUid() + 1 : value;

            long time = System.currentTimeMillis()
                    - SensorMonitor.getInstance().getStartTime();
            this.taskInfo = new TaskInfo(nextId(), this.value, "", time);

            ProfilingManager.getInstance().getStatsHolder().getEventStats().getOrCreate(taskInfo);
        }
    }

    @Override
    public boolean supportsReset() {
        return true;
    }

    public void resetTasks() {
        counter = 0;
        value = 0;
        taskInfo = new TaskInfo(nextId(), 0, null, 0L);
    }
}
