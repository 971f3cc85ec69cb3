/*
 * Plain fields with no logic beyond reset(), which restores the exact values the field
 * initializers give, so a reset object matches a new one. The starting values mark "nothing
 * recorded yet": -1 for the initial temperature, initial battery status and last brightness; MIN
 * for the CPU load maximum and the temperature minimum and peak; 0 for the others.
 */
package com.sysalix.trepn.data.model;

/**
 * The tune-up kit counters of one sampling run: initial, last, peak and min values, read and written
 * by the tune-up kit statistics table.
 */
public class SampleCounters
{
    public SampleCounters()
    {
        super();
    }

    public void reset()
    {
        // The order does not matter, since each field is assigned independently. This list must
        // stay in step with the field initializers below.
        gpuLoadMax = 0;
        powerPeak = 0;
        batteryLevelInitial = 0;
        // -1 means no initial or last value has been recorded yet.
        processorTempInitial = -1;
        batteryStatusInitial = -1;
        minFreq = MIN;
        maxFreq = MIN;
        minLoad = MIN;
        cpuLoadMax = MIN;
        processorTempMin = MIN;
        processorTempPeak = MIN;
        systemMemoryInitial = 0;
        screenBrightnessLast = -1;
        systemMemoryPeak = 0;
    }

    public void setGpuLoadMax(int gpuLoadMax)
    {
        // Each setter stores its value unconditionally, with no comparison against the old value.
        // For example, setPowerPeak(5) after setPowerPeak(9) leaves 5.
        this.gpuLoadMax = gpuLoadMax;
    }

    public int getGpuLoadMax()
    {
        return gpuLoadMax;
    }

    public void setPowerPeak(int powerPeak)
    {
        this.powerPeak = powerPeak;
    }

    public int getPowerPeak()
    {
        return powerPeak;
    }

    public void setBatteryLevelInitial(int batteryLevelInitial)
    {
        this.batteryLevelInitial = batteryLevelInitial;
    }

    public int getBatteryLevelInitial()
    {
        return batteryLevelInitial;
    }

    public void setProcessorTempInitial(int processorTempInitial)
    {
        this.processorTempInitial = processorTempInitial;
    }

    public int getProcessorTempInitial()
    {
        return processorTempInitial;
    }

    public void setBatteryStatusInitial(int batteryStatusInitial)
    {
        this.batteryStatusInitial = batteryStatusInitial;
    }

    public int getBatteryStatusInitial()
    {
        return batteryStatusInitial;
    }

    public void setCpuLoadMax(int cpuLoadMax)
    {
        this.cpuLoadMax = cpuLoadMax;
    }

    public int getCpuLoadMax()
    {
        return cpuLoadMax;
    }

    public void setProcessorTempMin(int processorTempMin)
    {
        this.processorTempMin = processorTempMin;
    }

    public int getProcessorTempMin()
    {
        return processorTempMin;
    }

    public void setProcessorTempPeak(int processorTempPeak)
    {
        this.processorTempPeak = processorTempPeak;
    }

    public int getProcessorTempPeak()
    {
        return processorTempPeak;
    }

    public void setScreenBrightnessLast(int screenBrightnessLast)
    {
        this.screenBrightnessLast = screenBrightnessLast;
    }

    public int getScreenBrightnessLast()
    {
        return screenBrightnessLast;
    }

    public void setSystemMemoryPeak(int systemMemoryPeak)
    {
        this.systemMemoryPeak = systemMemoryPeak;
    }

    public int getSystemMemoryPeak()
    {
        return systemMemoryPeak;
    }

    public void setSystemMemoryInitial(int systemMemoryInitial)
    {
        this.systemMemoryInitial = systemMemoryInitial;
    }

    public int getSystemMemoryInitial()
    {
        return systemMemoryInitial;
    }

    private int gpuLoadMax = 0;
    private int powerPeak = 0;
    private int batteryLevelInitial = 0;
    private int processorTempInitial = -1;
    private int batteryStatusInitial = -1;
    private int minFreq = MIN;
    private int maxFreq = MIN;
    private int minLoad = MIN;
    private int cpuLoadMax = MIN;
    private int processorTempMin = MIN;
    private int processorTempPeak = MIN;
    private int systemMemoryInitial = 0;
    private int screenBrightnessLast = -1;
    private int systemMemoryPeak = 0;
    /**
     * The starting value for the fields set to MIN. Any reading greater than -10000 compares above
     * it.
     */
    private static final int MIN = -10000;
    private static final String TAG = SampleCounters.class.getSimpleName();
}
