/*
 * Receives each sensor response and routes it according to the session phase. During warm-up,
 * persistent values are recorded in pending stats until the warm-up time passes and beginProfiling
 * is called. Otherwise, persistent values are rebuilt as ranged events, possibly as deltas against
 * the pending average. Each event that gets past warm-up then updates the time axis, the
 * statistics cache, storage, overlays and the session uptime, and profiling stops once the uptime
 * reaches the limit.
 */
package com.sysalix.trepn.statistics;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.sensors.SensorListener;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.sensors.SensorResponse;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;

class SensorResponseListener implements SensorListener {

    final ProfilingManager outer;

    SensorResponseListener(final ProfilingManager inOuter) {
        outer = inOuter;
    }

    /**
     * A null response or a response without a sensor is dropped, and it is logged only when metric
     * logging is enabled.
     */
    public void handleSensorResponse(final SensorResponse resp) {
        if (resp == null) {
            if (TrepnLog.isMetricsEnabled()) {
                TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Received null response from a sensor.");
            }

            return;
        }

        final Sensor sensor = resp.getSensor();

        if (sensor == null) {
            if (TrepnLog.isMetricsEnabled()) {
                TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Sensor response received from null sensor.");
            }
            return;
        }

        int newval = 0;
        TimedEvent event = resp.getEvent();
        final long timestamp = event.getTimestamp();

        // Non-persistent events skip this block and are passed on unchanged, except during
        // warm-up, when they are dropped.
        if (event.isPersistent()) {
            // Persistent events must be RangedEvent instances, and only their minimum value is
            // used.
            newval = ((RangedEvent) event).getMinValue();

            // Because && binds tighter than ||, a value whose sign is opposite to the metric scale
            // becomes 0. With a positive scale, -5 gives 0, and a scale of 0 never clamps.
            boolean bail = (newval < 0)
                    && sensor.getMetricType().getScale() > 0 || (newval > 0)
                    && sensor.getMetricType().getScale() < 0;
            if (bail) {
                newval = 0;
            }

            if (outer.started) {
                final RangedEvent ranged = new RangedEvent(timestamp, newval);

                if (!outer.getStatsHolder().getPendingStats().recordEvent(resp.getSensor(), ranged)) {
                    TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Error adding data point to statistics.");
                }

                // When this ends the warm-up, the same response continues below with its original
                // event, which is not rebuilt.
                if (System.currentTimeMillis() - outer.lastUpdate > outer.startTime) {
                    outer.beginProfiling();
                }
            } else if (sensor.getMetricType() == MetricType.DELTA) {
                // A delta metric takes the value minus the warm-up average, floored at 0. A value
                // of 120 with an average of 100 gives 20 for both values, while 90 gives 0.
                final int average = (int) outer.getStatsHolder().getPendingStats().getAverage(sensor.getSensorId());
                final int delta = newval - average;

                if (newval < average) {
                    event = new RangedEvent(timestamp, 0, 0);
                } else {
                    event = new RangedEvent(timestamp, delta, delta);
                }
            } else if (sensor.getMetricType().isElectrical() && outer.getProfileData().isShowDeltas()) {
                // For electrical metrics with session deltas, the first value is the raw reading,
                // or 0 when the general setting is off. The second value is the excess over the
                // warm-up average, floored at 0, so 80 with an average of 100 gives 80 and 0.
                final int average = (int) outer.getStatsHolder().getPendingStats().getAverage(sensor.getSensorId());

                int difference = newval;
                if (!AppPreferences.getInstance().getGeneralSettings().isShowDeltas()) {
                    difference = 0;
                }

                if (newval < average) {
                    event = new RangedEvent(timestamp, difference, 0);
                } else {
                    event = new RangedEvent(timestamp, difference, newval - average);
                }
            } else {
                // Other persistent metrics get a ranged event holding only the clamped value.
                event = new RangedEvent(timestamp, newval);
            }
        }

        // Checked again: beginProfiling() above may have cleared the flag.
        if (!outer.started) {
            // A spanning event closes the current task sample at a time measured from the
            // monitor's start and then becomes the current sample itself. It must be a TaskSample.
            if (event.isSpanning()) {
                if (outer.getStatsHolder().getEventStats().getCurrent() != null) {
                    outer.getStatsHolder().getEventStats().getCurrent().setEndTime((System.currentTimeMillis() - SensorMonitor.getInstance().getStartTime()));
                }
                outer.getStatsHolder().getEventStats().setCurrent((TaskSample) event);
            }

            outer.processDataPoint(event, resp.getSensor().getMetricType());

            // While updates are paused the cache is skipped, but storage and overlays below still
            // receive the point.
            if (outer.isUpdating()) {
                outer.getStatisticsCache().addTracePoint(resp.getSensor(), event, outer.getSampleRate());
                // Trimming after each add keeps the cached lines inside the viewed window.
                outer.getStatisticsCache().setRange(MetricType.TIME.getCurrentMin(), MetricType.TIME.getCurrentMax());
            }

            if (!StorageManager.getCallbacks().addPoint(resp.getSensor(), event)) {
                TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Error adding data point to storage.");
            }

            // System-wide events are not sent to the overlays.
            if (!event.isSystemWide()) {
                if (!OverlayManager.getInstance().updateData(resp.getSensor(), event)) {
                    TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Error adding data point to overlays.");
                }
            }

            if (outer.getProfileData() != null) {
                // Uptime counts from the end time that beginProfiling set.
                outer.getProfileData().setUptime((System.currentTimeMillis() - ProfilingManager.getInstance().getProfileData().getEndTime()));

                // A limit of -1 means there is no limit. With a limit of 60000, the first response
                // at an uptime of 60000 or more stops profiling through the running service.
                if (outer.getProfileData().getLimit() != -1 && outer.getProfileData().getUptime() >= outer.getProfileData().getLimit()) {
                    if (TrepnService.getInstance() != null) {
                        TrepnService.getInstance().stopProfiling();
                    }
                }
            }
        }
    }

    @Override
    public void onNotify(final Object o) {
        // The notifier must pass SensorResponse objects, since any other type fails the cast.
        this.handleSensorResponse((SensorResponse) o);
    }

    /**
     * register and unregister return the sensor manager's result, which reset uses to restore the
     * subscription state.
     */
    public boolean register() {
        return SensorManager.getInstance().registerListener(this);
    }

    public boolean unregister() {
        return SensorManager.getInstance().unregisterListener(this);
    }
}
