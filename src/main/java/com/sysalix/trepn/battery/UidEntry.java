/*
 * Per-id record kept by UidStatsMonitor. The id is the same key its owner uses in its SparseArray,
 * and value holds the tick total from the previous sample. Two entries are equal when they share
 * an owner and an id.
 */
package com.sysalix.trepn.battery;

class UidEntry {

    final UidStatsMonitor owner;

    private final int uid;

    private int value;

    public UidEntry(UidStatsMonitor owner, int uid) {
        this.owner = owner;
        // -1 marks that there is no reading yet. UidStatsMonitor takes a tick delta only when the
        // stored value is positive.
        value = -1;
        this.uid = uid;
    }

    private UidStatsMonitor getOwner() {
        return this.owner;
    }

    public int getUid() {
        return uid;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        UidEntry other = (UidEntry) obj;
        if (!getOwner().equals(other.getOwner())) return false;
        if (uid != other.uid) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getOwner().hashCode();
        result = prime * result + uid;
        return result;
    }
}
