package com.sysalix.trepn.collection;

import com.sysalix.trepn.battery.AbstractSensor;

/**
 * An individual task in the sensor thread pools task queue.
 */
public class SensorTask implements Comparable {
    private AbstractSensor sensor;

    /**
     * Tasks compare by priority, so a priority queue hands out HIGH before LOW.
     */
    public SensorTask(AbstractSensor s) {
        this.sensor = s;
    }

    /**
     * Compares two sensor tasks to see which one is a higher priority.
     * @param other The other task.
     * @return A negative number if this task is higher priority, positive if it is lower priority,
     * or zero if it's the same priority or the other task is null.
     */
    public int comparePriority(SensorTask other) {
        // A null task compares as equal, not as lower.
        if (other == null) {
            return 0;
        } else {
            return getPriority().compareTo(other.getPriority());
        }
    }

    /**
     * Cause this task to run immediately.
     */
    public void run() {
        // Samples now, on the calling thread; a task without a sensor does nothing.
        if (sensor != null) {
            this.sensor.sample();
        }
    }

    /**
     * Returns the priority of this task.
     * @return The priority of this task.
     */
    public Priority getPriority() {
        // A task without a sensor counts as low priority.
        if (sensor == null) {
            return Priority.LOW;
        }
        if (sensor.isLowPriority()) {
            return Priority.LOW;
        } else {
            return Priority.HIGH;
        }
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException when compared with anything but a SensorTask.
        return comparePriority((SensorTask) other);
    }
}
