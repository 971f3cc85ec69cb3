/*
 * Hash key that identifies one metric by its owning WakelockSensor, its name and its index. Two
 * keys match only when all three are equal, and the owner is compared through its own equals.
 */
package com.sysalix.trepn.battery;

class MetricKey {

    final WakelockSensor owner;

    private final String name;
    private final int index;

    public MetricKey(WakelockSensor owner, String name, int index) {
        this.owner = owner;
        this.name = name;
        this.index = index;
    }

    private WakelockSensor getOwner() {
        return this.owner;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        MetricKey other = (MetricKey) obj;
        // The owner must be non-null, because equals and hashCode both call methods on it.
        if (!getOwner().equals(other.getOwner())) return false;
        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;
        if (index != other.index) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getOwner().hashCode();
        // A null name hashes to 0, which matches equals, where two null names count as equal.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + index;
        return result;
    }
}
