/*
 * An event with a minimum and a maximum value at one timestamp. Its display value picks between
 * the two according to the current session's delta setting, and it reports itself as persistent.
 */
package com.sysalix.trepn.data.model;

import com.sysalix.trepn.statistics.ProfilingManager;

public class RangedEvent extends TimedEvent
{
    public RangedEvent(long timestamp, int value)
    {
        // Min and max are both set to the one value, so the display value is the same whichever
        // bound is chosen.
        this(timestamp, value, value);
    }

    public RangedEvent(long timestamp, int minValue, int maxValue)
    {
        super(timestamp);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    @Override
    public int getDisplayValue()
    {
        // With no current session the maximum is shown. With a session, the maximum is shown when
        // deltas are on and the minimum otherwise.
        int value = maxValue;

        ProfileSession session = ProfilingManager.getInstance().getProfileData();
        if (session != null)
        {
            // isShowDeltas is also true when sampling is disabled in the general settings, so the
            // maximum is shown then too.
            value = session.isShowDeltas() ? maxValue : minValue;
        }

        return value;
    }

    @Override
    public boolean isPersistent()
    {
        return true;
    }

    private final int minValue;
    private final int maxValue;
}
