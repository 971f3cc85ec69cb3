/*
 * Stores one SensorStatistics per sensor id in a ConcurrentHashMap created on first use.
 * recordEvent creates the statistics for a sensor it has not seen and adds the event. The other
 * methods look up, replace, list or clear entries. Every access goes through getStatisticsMap, so
 * no method touches the field directly.
 */
package com.sysalix.trepn.data.model;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.logging.TrepnLog;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsRegistry
{
    private static final String TAG = StatisticsRegistry.class.getSimpleName();

    private ConcurrentHashMap getStatisticsMap()
    {
        // The map is created on the first call from any method, so clearAll before any use just
        // empties a new map.
        if (statisticsMap == null)
        {
            statisticsMap = new ConcurrentHashMap();
        }

        return statisticsMap;
    }

    public void clearAll()
    {
        getStatisticsMap().clear();
    }

    public void putStatistics(SensorStatistics value)
    {
        if (value != null)
        {
            // The key comes from getLock, which returns the sensor id, so it matches the keys that
            // recordEvent and getStatistics use. Any entry already stored for that id is replaced.
            int key = value.getLock();
            getStatisticsMap().put(key, value);
        }
    }

    public boolean hasStatistics(int sensorId)
    {
        return (SensorStatistics) getStatisticsMap().get(sensorId) != null;
    }

    public boolean recordEvent(Sensor sensor, TimedEvent event)
    {
        boolean recorded = false;

        // Only a null event makes this return false. Every non-null event is recorded.
        if (event == null)
        {
            if (TrepnLog.isMetricsEnabled())
            {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add null tracepoint to statistics.");
            }
        }
        else
        {
            SensorStatistics stats = (SensorStatistics) getStatisticsMap().get(sensor.getSensorId());

            if (stats == null)
            {
                if (TrepnLog.isMetricsEnabled())
                {
                    TrepnLog.logDebugFormatted(TAG, "Creating new statistics for sensor %d.", sensor.getSensorId());
                }

                stats = new SensorStatistics(sensor.getSensorId(), sensor.getName(),
                        sensor.getMetricType(), sensor.isVisible());
            }

            // The put runs for existing entries too. For those it stores the same object again,
            // and only a new object changes the map.
            getStatisticsMap().put(sensor.getSensorId(), stats);
            stats.addEvent(event);

            recorded = true;
        }

        return recorded;
    }

    public SensorStatistics getStatistics(int sensorId)
    {
        return (SensorStatistics) getStatisticsMap().get(sensorId);
    }

    public Collection getAllStatistics()
    {
        // This is the map's live values view, so later puts and clears show up in it.
        return getStatisticsMap().values();
    }

    public double getAverage(int sensorId)
    {
        // An unknown sensor gives 0, the same as a sensor with no samples.
        double average = 0;
        SensorStatistics stats = (SensorStatistics) getStatisticsMap().get(sensorId);

        if (stats != null)
        {
            average = stats.getAverage();
        }

        return average;
    }

    private ConcurrentHashMap statisticsMap;
}
