/*
 * Accumulates usage figures for one app, keyed by uid. Each UsageSample given to addSample adds
 * its CPU times and I/O counts to running totals, records its load as both the latest and the
 * summed power, and feeds its peak and average fields into the time and count trackers. Identity,
 * ordering and equality all rest on the uid, which getLock returns. The averaging getters divide
 * totals by the sample count under LockingBase's read lock. The icon is fetched lazily from the
 * service context's package manager.
 */
package com.sysalix.trepn.data.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.utilities.common.LockingBase;

public class AppStats extends LockingBase implements Comparable {
    private String packageName;
    private String label;
    private Drawable icon;
    private int uid;
    /**
     * lastPower holds the latest value given to addPower and totalPower sums them all. sampleCount
     * rises only in addSample, so a direct addPower call raises the total without raising the
     * divisor used by getAveragePower.
     */
    private double lastPower = 0.0D;
    private double totalPower = 0.0D;
    private long sampleCount = 0L;
    private int group = 0;
    private long lastTime = 0L;
    private long totalTime = 0L;
    private long peakTime = 0L;
    private long lastCount = 0L;
    private long totalCount = 0L;
    private long peakCount = 0L;
    private long userTime = 0L;
    private long systemTime = 0L;
    private long ioRead = 0L;
    private long ioWrite = 0L;

    /**
     * Builds an entry with no package name and every counter at zero.
     */
    public AppStats(int uid, String label) {
        this(uid, "", label);
    }

    public AppStats(int uid, String packageName, String label) {
        this(uid, packageName, label, 0.0D, 0, 0L, 0L, 0L, 0L, 0L, 0L);
    }

    /**
     * Seeds only the latest values and leaves every total, peak and the sample count at zero, so
     * the averages stay 0 until addSample runs.
     */
    public AppStats(
        int uid, String packageName, String label, double lastPower, int group, long lastTime, long lastCount, long userTime, long systemTime, long ioRead, long ioWrite) {
        this(uid, packageName, label, lastPower, 0.0D, group, lastTime, 0L, 0L, lastCount, 0L, 0L, 0L, userTime, systemTime, ioRead, ioWrite);
    }

    /**
     * Nothing is checked here, so callers restoring saved figures must pass totals and a
     * sampleCount that agree with each other.
     */
    public AppStats(
        int uid, String packageName, String label, double lastPower, double totalPower, int group, long lastTime, long totalTime, long peakTime, long lastCount, long totalCount, long peakCount, long sampleCount, long userTime, long systemTime, long ioRead, long ioWrite) {
        this.packageName = packageName;
        this.label = label;
        this.uid = uid;
        this.lastPower = lastPower;
        this.totalPower = totalPower;
        this.group = group;
        this.lastTime = lastTime;
        this.peakTime = peakTime;
        this.totalTime = totalTime;
        this.lastCount = lastCount;
        this.totalCount = totalCount;
        this.peakCount = peakCount;
        this.sampleCount = sampleCount;
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.ioRead = ioRead;
        this.ioWrite = ioWrite;
    }

    /**
     * Every entry built this way has uid 0, so all such entries compare and test equal to one
     * another and share one key in AppStatsCache.
     */
    public AppStats(String packageName, String label, double lastPower) {
        this(0, packageName, label, lastPower, 0, 0L, 0L, 0L, 0L, 0L, 0L);
    }

    private void addIoRead(long ioRead) {
        this.ioRead += ioRead;
    }

    private void addIoWrite(long ioWrite) {
        this.ioWrite += ioWrite;
    }

    private void addSystemTime(long systemTime) {
        this.systemTime += systemTime;
    }

    private void addUserTime(long userTime) {
        this.userTime += userTime;
    }

    /**
     * Returns the uid, which AppStatsCache and the comparators use as the identity key.
     */
    public int getLock() {
        return this.uid;
    }

    /**
     * A null argument compares as equal (0) instead of throwing.
     */
    public int compareUid(AppStats o) {
        return o == null ? 0 : Integer.valueOf(this.uid).compareTo(o.getLock());
    }

    /**
     * Overwrites the latest value and adds it to the sum. For example, values 2.0 then 3.0 leave
     * lastPower 3.0 and totalPower 5.0.
     */
    public void addPower(double value) {
        this.lastPower = value;
        this.totalPower += value;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * A null sample is ignored and does not raise the sample count. The sample's count replaces
     * group rather than adding to it.
     */
    public void addSample(UsageSample sample) {
        if (sample != null) {
            addUserTime(sample.getUserTime());
            addSystemTime(sample.getSystemTime());
            addIoRead(sample.getIoRead());
            addIoWrite(sample.getIoWrite());
            addPower(sample.getCpuLoad());

            setGroup(sample.getCount());
            recordTime(sample.getPeak());
            recordCount(sample.getAverage());
            // Incremented last, so the averages divide totals that already include this sample.
            ++this.sampleCount;
        }
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * The peak never drops, and the latest value is always overwritten. The sum is skipped near
     * overflow: with totalTime at Long.MAX_VALUE - 5 and time 10, the test fails and the total
     * stays put.
     */
    public void recordTime(int time) {
        if (time > this.peakTime) {
            this.peakTime = time;
        }

        this.lastTime = time;
        // Only accumulate while the total cannot overflow
        if (this.totalTime < Long.MAX_VALUE - time) {
            this.totalTime += time;
        }
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Works like recordTime, but the total is added without an overflow check.
     */
    public void recordCount(int count) {
        if (count > this.peakCount) {
            this.peakCount = count;
        }

        this.lastCount = count;
        this.totalCount += count;
    }

    /**
     * Casts without checking, so comparing with a non-AppStats object throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return this.compareUid((AppStats) another);
    }

    public double getLastPower() {
        return this.lastPower;
    }

    public double getTotalPower() {
        return this.totalPower;
    }

    /**
     * Two entries are equal when their uids match, whatever their labels or totals.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof AppStats &&
            this.getLock() == ((AppStats) o).getLock();
    }

    /**
     * Returns 0 before any sample. For example, totalPower 5.0 over 2 samples gives 2.5.
     */
    public double getAveragePower() {
        double result = 0.0D;
        this.lockRead();
        if (this.sampleCount != 0L) {
            result = this.totalPower / this.sampleCount;
        }

        this.unlockRead();
        return result;
    }

    public int getGroup() {
        return group;
    }

    public long getMinTime() {
        return this.lastTime;
    }

    public long getMaxTime() {
        return this.totalTime;
    }

    public long getPeakTime() {
        return this.peakTime;
    }

    public float getAverageTime() {
        float result = 0.0F;
        this.lockRead();
        if (this.sampleCount != 0L) {
            result = this.totalTime / this.sampleCount;
        }

        this.unlockRead();
        return result;
    }

    public long getPeakCount() {
        return this.lastCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getSampleCount() {
        return this.peakCount;
    }

    public float getAverageCount() {
        float result = 0.0F;
        this.lockRead();
        if (this.sampleCount != 0L) {
            result = this.totalCount / this.sampleCount;
        }

        this.unlockRead();
        return result;
    }

    public long getUserTime() {
        return userTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public long getIoRead() {
        return ioRead;
    }

    public long getIoWrite() {
        return ioWrite;
    }

    /**
     * Sums user and system CPU time. getTotalActivity adds the I/O total on top, and
     * TotalTimeComparator ranks by that sum.
     */
    public long getActiveTime() {
        return this.getUserTime() + this.getSystemTime();
    }

    public long getIoTotal() {
        return this.getIoWrite() + this.getIoRead();
    }

    public long getTotalActivity() {
        return this.getActiveTime() + this.getIoTotal();
    }

    public long getSamples() {
        return this.sampleCount;
    }

    /**
     * Loads the icon on first use and keeps it. It returns null when there is no service context
     * or the package is unknown, and since null is not kept, a later call tries again.
     */
    public Drawable getIcon() {
        if (icon == null) {
            Context c = TrepnService.getContext();
            if (c != null) {
                PackageManager pm = c.getPackageManager();

                try {
                    this.icon = pm.getApplicationIcon(getPackageName());
                } catch (PackageManager.NameNotFoundException ex) {
                }
            }
        }

        return this.icon;
    }
}
