/*
 * Turns a counter, read from the first line of a file, into a per-second rate. Each sample reads
 * the counter and divides its change since the previous sample by the elapsed wall-clock time. It
 * then stores the new pair for the next call and records the rate as an event timed from the
 * SensorMonitor start.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileRateSampler extends AbstractSensor
{
    private long lastValue = 0;

    private long lastTimeMillis = 0;

    public FileRateSampler(final int db_id,
                           final MetricType type,
                           final String name,
                           final String source_file,
                           final String error)
    {
        super(db_id, type, name, source_file, error);
    }

    /**
     * Parses the file's first line as a long. A missing file, a read error or a non-numeric line
     * yields 0.
     */
    private long readCounter()
    {
        RandomAccessFile vfs = null;
        long counter = 0;
        try
        {
            vfs = new RandomAccessFile(getPath(), "r");
            counter = Long.parseLong(vfs.readLine());
        }
        catch (NumberFormatException e)
        {
            // ignore
        }
        catch (IOException e)
        {
            // ignore
        }
        finally
        {
            try
            {
                if (vfs != null)
                {
                    vfs.close();
                }
            }
            catch (IOException e)
            {
                // ignore
            }
        }
        return counter;
    }

    @Override
    public void sample()
    {
        long value = readCounter();
        long currentTimeMillis = System.currentTimeMillis();
        int delta = 0;

        // Zero marks the first call, which has no earlier reading, so the first event carries a
        // rate of 0.
        if (lastTimeMillis > 0)
        {
            long valueDuration = value - lastValue;
            long timeDurationMillis = currentTimeMillis - lastTimeMillis;

            // Counter change per second over the last interval
            delta = (int) (valueDuration * 1000.0 / timeDurationMillis);
        }

        lastValue = value;
        lastTimeMillis = currentTimeMillis;

        // The event time is milliseconds since the monitor started, not epoch time.
        long currentTimeELAPSED_REALTIME = currentTimeMillis - SensorMonitor.getInstance().getStartTime();
        addEvent(new RangedEvent(currentTimeELAPSED_REALTIME, delta));
    }
}
