/*
 * A timestamped state sample for one application: an int state, int flags and a text detail,
 * reported as APPLICATION_STATE_POINT.
 */
package com.sysalix.trepn.j.records;

public class ApplicationStateRecord extends Record {
    final private int appId;
    final private long timestamp;
    final private int state;
    final private int flags;
    final private String detail;

    public ApplicationStateRecord(int appId, long timestamp, int state, int flags, String detail) {
        this.appId = appId;
        this.timestamp = timestamp;
        this.state = state;
        this.flags = flags;
        // A null detail is stored as an empty string, so getDetail never returns null and callers
        // can use string methods on it without a null check.
        this.detail = detail == null ? "" : detail;
    }

    public int getAppId() {
        return this.appId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getState() {
        return this.state;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getDetail() {
        return this.detail;
    }

    @Override
    public RecordType getRecordType() {
        return RecordType.APPLICATION_STATE_POINT;
    }
};
