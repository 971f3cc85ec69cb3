/*
 * Keeps two maps of metric series keyed by id, one for ordinary sensors and one for profiling
 * sensors. Live points enter through addTracePoint, which creates a sensor's line on its first
 * point. Storage results enter through addSensorLines and addProfilingLines, which either refill
 * an existing line or adopt the new one. setRange and trimToWindow then cut lines to a time
 * window, and the list getters hand out the maps' values. ConcurrentHashMap lets one call iterate
 * the lines while another adds lines, without a ConcurrentModificationException.
 */
package com.sysalix.trepn.statistics;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.logging.TrepnLog;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory collection of data lines for storing the currently viewed statistics.
 */
public class StatisticsCache {
    private static final String TAG = StatisticsCache.class.getSimpleName();
    
    private ConcurrentHashMap sensorLines;
    private ConcurrentHashMap profilingLines;

    /**
     * The map is created on first access, and clear empties it rather than replacing it.
     */
    private ConcurrentHashMap getSensorLines() {
        if (sensorLines == null) {
            sensorLines = new ConcurrentHashMap();
        }
        return sensorLines;
    }
    
    private ConcurrentHashMap getProfilingLines() {
        if (profilingLines == null) {
            profilingLines = new ConcurrentHashMap();
        }
        return profilingLines;
    }

    /**
     * Empties both maps, but line objects held elsewhere keep their points.
     */
    public void clear() {
        getSensorLines().clear();
        getProfilingLines().clear();
    }
    
    /**
     * Trims each sensor line to the given window (in ms) ending at its last point.
     */
    public void trimToWindow(final int window) {
        // A negative window leaves the lines as they are. Only sensor lines are trimmed, not
        // profiling lines.
        if (window >= 0) {
            for (MetricSeries line : (Collection<MetricSeries>) getSensorLines().values()) {
                if (line.getLock().size() > 0) {
                    // The last point is read under the line's read lock, and the trim itself runs
                    // after the lock is released.
                    line.lockRead();
                    final TimedEvent lastPoint = (TimedEvent) line.getLock().getLast();
                    final long lastTime = lastPoint.getTimestamp();
                    line.unlockRead();

                    // Each window ends at that line's own last point. With a last point at 90000
                    // and a window of 30000, the line keeps 60000 to 90000, so different lines can
                    // end at different times.
                    final long startTime = lastTime - window;
                    final long endTime = lastTime;
                    line.trimByTime(startTime, endTime);
                }
            }
        }
    }
    
    public void setRange(final long min, final long max) {
        // An inverted range is ignored. Otherwise both kinds of line are trimmed to min through
        // max.
        if (min <= max) {
            final Collection<MetricSeries> list = (Collection<MetricSeries>) getSensorLines().values();
            
            for (MetricSeries item : list) {
                item.trimByTime(min, max);
            }
            
            final Collection<MetricSeries> profilingLines = (Collection<MetricSeries>) getProfilingLineList();
            
            for (MetricSeries item : profilingLines) {
                item.trimByTime(min, max);
            }
        }
    }
    
    public void addSensorLines(final List lines) {
        if (lines != null) {
            for (MetricSeries line : (List<MetricSeries>) lines) {
                // An existing line keeps its object and only takes the new points, so references
                // to it stay valid. A new id adopts the given line object itself.
                if (getSensorLines().containsKey(line.getSeriesId())) {
                    final MetricSeries cachedLine = (MetricSeries) getSensorLines().get(line.getSeriesId());

                    cachedLine.setPoints(line.getLock());
                } else {
                    getSensorLines().put(line.getSeriesId(), line);
                }
            }
        }
    }

    public boolean addTracePoint(final Sensor sensor, final TimedEvent event, long sampleRate) {
        // Passes 1 for hz.
        return this.addTracePoint(sensor, event, sampleRate, 1);
    }

    public boolean addTracePoint(final Sensor sensor, final TimedEvent event, final long inputRate, final int hz) {
        // Returns false only for a null sensor or a null event, and true otherwise, whatever
        // addSample does.
        boolean success = true; 

        if (sensor == null) {
            if (TrepnLog.isMetricsEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Attemping to add null sensor to statistics.");
            }
            success = false;
        } else if (event == null) {
            if (TrepnLog.isMetricsEnabled()) {
                TrepnLog.logDebugFormatted(TAG, "Attempting to add null tracepoint to cached data.");
            }
            success = false;
        } else {
            MetricSeries line;
            
            // Profiling sensors go to the profiling map, and their events must be UsageSample
            // instances.
            if (sensor.isProfiling()) {
                line = (MetricSeries) getProfilingLines().get(sensor.getSensorId());	

                if (line == null) {
                    if (TrepnLog.isMetricsEnabled()) {
                        TrepnLog.logDebugFormatted(TAG, "Creating new dataline for sensor %d.", sensor.getSensorId());
                    }

                    // The line is built from the sensor's id, name, metric type and persistence
                    // when the sensor sends its first point.
                    line = new MetricSeries(sensor.getSensorId(), sensor.getSensorName(), sensor.getMetricType(), sensor.isPersistent());
                    getProfilingLines().put(sensor.getSensorId(), line);
                }
                
                line.addSample((UsageSample) event, inputRate, hz);
            } else {
                // Other sensors use the sensor map and pass the event as it is.
                line = (MetricSeries) getSensorLines().get(sensor.getSensorId());	

                if (line == null) {
                    if (TrepnLog.isMetricsEnabled()) {
                        TrepnLog.logDebugFormatted(TAG, "Creating new dataline for sensor %d.", sensor.getSensorId());
                    }

                    line = new MetricSeries(sensor.getSensorId(), sensor.getSensorName(), sensor.getMetricType(), sensor.isPersistent());
                    getSensorLines().put(sensor.getSensorId(), line);
                }

                line.addSample(event, inputRate, hz);
            }
        }

        return success;
    }

    /**
     * Returns the map's values view, which reflects later additions and removals.
     */
    public Collection getSensorLineList() {
        return getSensorLines().values();
    }
    
    public void addProfilingLines(final List lines) {
        if (lines != null) {
            for (MetricSeries line : (List<MetricSeries>) lines) {
                // Follows the same merge rule as addSensorLines but for the profiling map. A null
                // list is ignored.
                if (getProfilingLines().containsKey(line.getSeriesId())) {
                    final MetricSeries cachedLine = (MetricSeries) getProfilingLines().get(line.getSeriesId());

                    cachedLine.setPoints(line.getLock());
                } else {
                    getProfilingLines().put(line.getSeriesId(), line);
                }
            }
        }
    }
    
    public boolean hasSensorLine(int id) {
        return getSensorLines().containsKey(id);
    }
    
    /**
     * Returns null when no line exists for the id.
     */
    public MetricSeries getSensorLine(int id) {
        return (MetricSeries) getSensorLines().get(id);
    }
    
    public Collection getProfilingLineList() {
        return getProfilingLines().values();
    }
    
    public MetricSeries getProfilingLine(int id) {
        return (MetricSeries) getProfilingLines().get(id);
    }
}
