/*
 * Summary figures for one application in one state: a double average plus long sum, max and min,
 * stored as given and reported as APPLICATION_STATE_STATISTICS.
 */
package com.sysalix.trepn.j.records;

public class ApplicationStateStatisticsRecord extends Record {
    final private int appId;
    final private int state;
    final private double average;
    final private long sum;
    final private long max;
    final private long min;

    /**
     * The average is passed in rather than computed from sum here, so nothing checks that it
     * matches sum, max and min.
     */
    public ApplicationStateStatisticsRecord(int appId, int state, double average, long sum, long max, long min) {
        this.appId = appId;
        this.state = state;
        this.average = average;
        this.sum = sum;
        this.max = max;
        this.min = min;
    }

    public int getAppId() {
        return this.appId;
    }

    public int getState() {
        return this.state;
    }

    public double getAverage() {
        return this.average;
    }

    public long getSum() {
        return this.sum;
    }

    public long getMax() {
        return this.max;
    }

    public long getMin() {
        return this.min;
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.APPLICATION_STATE_STATISTICS;
    }
}
