package com.sysalix.trepn.data.model;

/**
 * Read, write, error and pending counters, along with last indices and min/max tracking values for
 * one sampling run.
 */
public class SampleCounters
{
    public SampleCounters()
    {
        super();
    }

    /**
     * Restores exactly the field initializer values. Both places need changing together.
     */
    public void reset()
    {
        readCount = 0;
        writeCount = 0;
        errorCount = 0;
        // -1 means no read, write or event index has been recorded yet.
        lastReadIndex = -1;
        lastWriteIndex = -1;
        // minFreq, maxFreq and minLoad have no setters, so only reset and the initializers ever
        // assign them.
        minFreq = MIN;
        maxFreq = MIN;
        minLoad = MIN;
        maxLoad = MIN;
        minNetwork = MIN;
        maxNetwork = MIN;
        pendingCount = 0;
        lastEventId = -1;
        flagCount = 0;
    }

    public void setReadCount(int readCount)
    {
        this.readCount = readCount;
    }

    public int getReadCount()
    {
        return readCount;
    }

    public void setWriteCount(int writeCount)
    {
        this.writeCount = writeCount;
    }

    public int getWriteCount()
    {
        return writeCount;
    }

    public void setErrorCount(int errorCount)
    {
        this.errorCount = errorCount;
    }

    public int getErrorCount()
    {
        return errorCount;
    }

    public void setLastReadIndex(int lastReadIndex)
    {
        this.lastReadIndex = lastReadIndex;
    }

    public int getLastReadIndex()
    {
        return lastReadIndex;
    }

    public void setLastWriteIndex(int lastWriteIndex)
    {
        this.lastWriteIndex = lastWriteIndex;
    }

    public int getLastWriteIndex()
    {
        return lastWriteIndex;
    }

    public void setMaxLoad(int maxLoad)
    {
        this.maxLoad = maxLoad;
    }

    public int getMaxLoad()
    {
        return maxLoad;
    }

    public void setMinNetwork(int minNetwork)
    {
        this.minNetwork = minNetwork;
    }

    public int getMinNetwork()
    {
        return minNetwork;
    }

    public void setMaxNetwork(int maxNetwork)
    {
        this.maxNetwork = maxNetwork;
    }

    public int getMaxNetwork()
    {
        return maxNetwork;
    }

    public void setLastEventId(int lastEventId)
    {
        this.lastEventId = lastEventId;
    }

    public int getLastEventId()
    {
        return lastEventId;
    }

    public void setFlagCount(int flagCount)
    {
        this.flagCount = flagCount;
    }

    public int getFlagCount()
    {
        return flagCount;
    }

    public void setPendingCount(int pendingCount)
    {
        this.pendingCount = pendingCount;
    }

    public int getPendingCount()
    {
        return pendingCount;
    }

    private int readCount = 0;
    private int writeCount = 0;
    private int errorCount = 0;
    private int lastReadIndex = -1;
    private int lastWriteIndex = -1;
    private int minFreq = MIN;
    private int maxFreq = MIN;
    private int minLoad = MIN;
    private int maxLoad = MIN;
    private int minNetwork = MIN;
    private int maxNetwork = MIN;
    private int pendingCount = 0;
    private int lastEventId = -1;
    private int flagCount = 0;
    /**
     * Starting value for every min/max field, used instead of 0.
     */
    private static final int MIN = -10000;
    private static final String TAG = SampleCounters.class.getSimpleName();
}
