/*
 * Holds a fixed snapshot of CPU load, user and system time, I/O read and write, and three
 * integers: count, peak and average. AppStats.addSample takes count as the group, peak as the
 * recorded time and average as the recorded count. isSameAs matches samples with a 0.001 tolerance
 * on load, and isEmpty spots a sample with nothing in it.
 */
package com.sysalix.trepn.data.model;

public class UsageSample extends TimedEvent {
    private final double cpuLoad;
    private final long userTime;
    private final long systemTime;
    private final long ioRead;
    private final long ioWrite;
    private final int count;
    private final int average;
    private final int peak;

    public UsageSample(long timestamp, double cpuLoad, int count, int peak, int average, long userTime, long systemTime, long ioRead, long ioWrite) {
        super(timestamp);
        this.cpuLoad = cpuLoad;
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.ioRead = ioRead;
        this.ioWrite = ioWrite;
        this.count = count;
        this.peak = peak;
        this.average = average;
    }

    /**
     * Sets count, peak and average to 0, so addSample records time 0 and count 0 and resets the
     * group to 0.
     */
    public UsageSample(long timestamp, float cpuLoad, int userTime, int systemTime, int ioRead, int ioWrite) {
        this(timestamp, cpuLoad, 0, 0, 0, userTime, systemTime, ioRead, ioWrite);
    }

    public double getCpuLoad() {
        return this.cpuLoad;
    }

    /**
     * Loads within 0.001 match, so 0.5 and 0.5008 pass. count, peak and average are not compared.
     */
    public boolean isSameAs(UsageSample other) {
        return other != null && Math.abs(this.getCpuLoad() - other.getCpuLoad()) <= 0.001D && this.getUserTime() == other.getUserTime() && this.getSystemTime() == other.getSystemTime() && this.getIoRead() == other.getIoRead() && this.getIoWrite() == other.getIoWrite();
    }

    public int getCount() {
        return this.count;
    }

    public int getPeak() {
        return this.peak;
    }

    public int getAverage() {
        return this.average;
    }

    public long getUserTime() {
        return this.userTime;
    }

    public long getSystemTime() {
        return this.systemTime;
    }

    public long getIoRead() {
        return this.ioRead;
    }

    public long getIoWrite() {
        return this.ioWrite;
    }

    /**
     * The sum is cast to int, so totals above Integer.MAX_VALUE wrap.
     */
    @Override
    public int getDisplayValue() {
        return (int) (this.ioRead + this.ioWrite + this.userTime + this.systemTime);
    }

    @Override
    public boolean isSystemWide() {
        return true;
    }

    /**
     * A load at or below 0.001, negatives included, with all four counters at zero counts as
     * empty; count, peak and average are not checked.
     */
    public boolean isEmpty() {
        return this.getCpuLoad() <= 0.001D && this.getUserTime() == 0L && this.getSystemTime() == 0L && this.getIoRead() == 0L && this.getIoWrite() == 0L;
    }
}
