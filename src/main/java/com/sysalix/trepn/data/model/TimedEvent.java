/*
 * The base for events with a fixed timestamp. Subclasses supply a display value and may override
 * the flag methods, which all return false here. Events sort by timestamp, earliest first.
 */
package com.sysalix.trepn.data.model;

public abstract class TimedEvent implements Comparable
{
    public TimedEvent(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int compareEvents(TimedEvent another)
    {
        // The result is -1, 0 or 1 by timestamp. A null argument gives 0.
        int relation = 0;

        if (this != null && another != null)
        {
            long myTimestamp = getTimestamp();
            long anotherTimestamp = another.getTimestamp();

            if (myTimestamp < anotherTimestamp)
            {
                relation = -1;
            }
            else if (myTimestamp != anotherTimestamp)
            {
                relation = 1;
            }
        }

        return relation;
    }

    public boolean isSystemWide()
    {
        return false;
    }

    public boolean isAggregated()
    {
        return false;
    }

    /**
     * SensorStatistics.addEvent records this value as the sample for the event's timestamp.
     */
    public abstract int getDisplayValue();

    public boolean isFlagged()
    {
        return false;
    }

    public boolean isPersistent()
    {
        return false;
    }

    public boolean isSpanning()
    {
        return false;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareEvents((TimedEvent) another);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    private final long timestamp;
}
