/*
 * Running statistics for one sensor: sum and count for the mean, the earliest and latest
 * timestamps, the largest value, and a five-slot ring of recent values. addSample updates all of
 * these under the write lock inherited from LockingBase. getAverage and getRecentValue read under
 * the read lock, while the plain getters read without locking. Sorting is by sensor name, ignoring
 * case, and getLock exposes the sensor id that StatisticsRegistry uses as its map key.
 */
package com.sysalix.trepn.data.model;

import com.sysalix.trepn.utilities.common.LockingBase;

public class SensorStatistics extends LockingBase implements Comparable
{
    public SensorStatistics(int sensorId, String sensorName, MetricType sensorType, double sum,
            int sampleCount, long minTimestamp, long maxTimestamp, double maxValue,
            boolean visible)
    {
        this.sensorId = sensorId;
        this.sensorName = sensorName;
        this.sensorType = sensorType;
        this.sum = sum;
        this.sampleCount = sampleCount;
        this.minTimestamp = minTimestamp;
        this.maxTimestamp = maxTimestamp;
        this.maxValue = maxValue;
        this.visible = visible;
    }

    public SensorStatistics(int sensorId, String sensorName, MetricType sensorType, boolean visible)
    {
        // minTimestamp starts at Long.MAX_VALUE, so the first sample replaces it. maxTimestamp
        // and maxValue start at 0, so negative values never raise the maximum.
        this(sensorId, sensorName, sensorType, 0, 0, Long.MAX_VALUE, 0, 0, visible);
    }

    /**
     * StatisticsRegistry.putStatistics keys its map by this value, so it must stay equal to the
     * sensor id.
     */
    public int getLock()
    {
        return sensorId;
    }

    public int compareSensorNames(SensorStatistics other)
    {
        // The result stays 0 when either name is null or the other object is null.
        int relation = 0;

        if (other != null && getSensorName() != null && other.getSensorName() != null)
        {
            relation = getSensorName().compareToIgnoreCase(other.getSensorName());
        }

        return relation;
    }

    public void addSample(long timestamp, double value)
    {
        // Synchronize on write
        lockWrite();

        if (timestamp > maxTimestamp)
        {
            maxTimestamp = timestamp;
        }

        if (timestamp < minTimestamp)
        {
            minTimestamp = timestamp;
        }

        if (value > maxValue)
        {
            maxValue = value;
        }

        // Record the value in the ring buffer used for recent values
        samples[sampleIndex++] = value;
        // The write index wraps after the last slot. The sixth sample overwrites slot 0, which is
        // the oldest value.
        if (sampleIndex >= samples.length)
        {
            sampleIndex = 0;
        }

        sum += value;
        sampleCount++;

        // Done synchronizing
        unlockWrite();
    }

    public void addEvent(TimedEvent evt)
    {
        if (evt != null)
        {
            // The event's int display value is widened to double. Null events are ignored.
            addSample(evt.getTimestamp(), evt.getDisplayValue());
        }
    }

    public double getAverage()
    {
        double value = 0;

        // Synchronize on read
        lockRead();

        // With no samples the average is 0 rather than a division by zero.
        if (sampleCount != 0)
        {
            value = sum / (double) sampleCount;
        }

        // Done synchronizing
        unlockRead();

        return value;
    }

    public double getRecentValue()
    {
        double value = 0;

        // Synchronize on read
        lockRead();

        // Return recent average for electrical values
        if (sensorType.isElectrical())
        {
            double sum = 0;
            for (double sample : samples)
            {
                sum += sample;
            }
            // All five slots are averaged, including slots never written, which hold 0. After
            // samples 10 and 20 only, the result is 30 / 5 = 6.
            value = sum / samples.length;
        }
        // Otherwise return the most recently written slot without averaging
        else
        {
            // The slot just before the write index is the last written one. Before any sample,
            // index 0 gives (0 + 5 - 1) % 5 = 4, and slot 4 still holds 0.
            value = samples[(sampleIndex + samples.length - 1) % samples.length];
        }

        // Done synchronizing
        unlockRead();

        return value;
    }

    @Override
    public int compareTo(Object another)
    {
        return compareSensorNames((SensorStatistics) another);
    }

    public double getSum()
    {
        return sum;
    }

    public double getEstimatedEnergy()
    {
        // 3.6E06 milliseconds per hour
        return (getAverage() * (maxTimestamp - minTimestamp)) / 3.6E06;
    }

    public MetricType getSensorType()
    {
        return sensorType;
    }

    public String getSensorName()
    {
        return sensorName;
    }

    public double getMaxValue()
    {
        return maxValue;
    }

    public long getSampleCount()
    {
        return sampleCount;
    }

    public long getMinTimestamp()
    {
        return minTimestamp;
    }

    public long getMaxTimestamp()
    {
        return maxTimestamp;
    }

    public boolean isVisible()
    {
        return visible;
    }

    private int sensorId;
    private String sensorName;
    private MetricType sensorType;
    private double sum;
    /**
     * A long, although the full constructor takes the starting count as an int.
     */
    private long sampleCount;
    private long minTimestamp;
    private long maxTimestamp;
    private double maxValue;
    private final boolean visible;
    /**
     * A fixed ring of five recent values, filled by addSample and read by getRecentValue.
     */
    private double[] samples = new double[5];
    private int sampleIndex = 0;
}
