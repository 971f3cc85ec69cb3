/*
 * Value object passed to SensorManager.publish and on to each SensorListener; both fields are
 * fixed in the constructor, and null is not rejected.
 */
package com.sysalix.trepn.sensors;

import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.TimedEvent;

/**
 * One value published by a sensor: the sensor and the timed event it produced.
 */
public class SensorResponse {

    private final Sensor sensor;

    private final TimedEvent event;

    public SensorResponse(Sensor sensor, TimedEvent event) {
        this.sensor = sensor;
        this.event = event;
    }

    public Sensor getSensor() {
        return sensor;
    }

    public TimedEvent getEvent() {
        return event;
    }
}
