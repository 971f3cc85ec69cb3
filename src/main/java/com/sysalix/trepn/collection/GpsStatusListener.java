/*
 * Turns GPS status events into a state value for the GPS-state sensor in the monitor's sensor map,
 * then makes that sensor take a sample at once so the change is recorded when it happens.
 */
package com.sysalix.trepn.collection;

import android.location.GpsStatus;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.ChangeTrackedSampler;

/**
 * Handles GPS status changes.
 */
class GpsStatusListener implements GpsStatus.Listener {
    final SensorMonitor manager;

    GpsStatusListener(SensorMonitor manager) {
        this.manager = manager;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // It's possible the context is gone.
        if (manager.getContext() == null) {
            return;
        }
        int sensorId = manager.getContext().getResources().getInteger(R.integer.sensor_gps_state);
        // -1 marks an event with no mapped state; any event other than the four cases below keeps
        // it, and nothing is recorded.
        int newState = -1;
        switch (event) {
        case GpsStatus.GPS_EVENT_FIRST_FIX:
            newState = manager.getContext().getResources().getInteger(
                    R.integer.state_gps_running);
            break;
        case GpsStatus.GPS_EVENT_STARTED:
            newState = manager.getContext().getResources().getInteger(
                    R.integer.state_gps_running);
            break;
        case GpsStatus.GPS_EVENT_STOPPED:
            newState = manager.getContext().getResources().getInteger(
                    R.integer.state_gps_stopped);
            break;
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            newState = manager.getContext().getResources().getInteger(
                    R.integer.state_gps_running);
            break;
        }

        // A negative resource value for either the sensor id or the state also skips the update.
        if (sensorId >= 0 && newState >= 0) {
            AbstractSensor s = (AbstractSensor) manager.sensors.get(sensorId);
            // Only a sensor that supports delta tracking is updated, and only then is it cast to
            // ChangeTrackedSampler.
            if (s != null && s.supportsDelta()) {
                ((ChangeTrackedSampler) s).setValue(newState);
                ((ChangeTrackedSampler) s).sample();
            }
        }
    }
}
