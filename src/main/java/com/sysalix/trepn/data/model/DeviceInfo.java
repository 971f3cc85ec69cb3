/*
 * Holds a fixed description of a device. The constructor sets every field once and the getters
 * return them unchanged. Nothing is checked, so null strings or a zero CPU count pass through
 * exactly as given. totalMemory is a long, so a size in KB beyond the int range still fits.
 */
package com.sysalix.trepn.data.model;

/**
 * The device a run was recorded on: maker, model, chipset, Android version, CPU count and total
 * memory in KB.
 */
public class DeviceInfo {
    private final String manufacturer;
    private final String model;
    private final String chipset;
    private final String androidVersion;
    private final int numCpus;
    private final long totalMemory;

    public DeviceInfo(String manufacturer, String model, String chipset, String androidVersion,
            int numCpus, long totalMemory) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.chipset = chipset;
        this.androidVersion = androidVersion;
        this.numCpus = numCpus;
        this.totalMemory = totalMemory;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getChipset() {
        return chipset;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public int getNumCpus() {
        return numCpus;
    }

    public long getTotalMemory() {
        return totalMemory;
    }
}
