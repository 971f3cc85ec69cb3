/*
 * Process-wide holder of the sensor map that SensorManager and the sensor lists share. Writers
 * here and readers in SensorManager synchronize on the map object itself, which getSensorMap hands
 * out live rather than copied.
 */
package com.sysalix.trepn.sensors;

import com.sysalix.trepn.battery.Sensor;

import java.util.HashMap;

/**
 * Every sensor known on this device, by id: the static list from resources, the platform's
 * sensors and those the daemon reports. Callers that iterate the map lock it.
 */
public class SensorRepository {

    private static final SensorRepository INSTANCE = new SensorRepository();

    private final HashMap<Integer, Sensor> sensors = new HashMap<Integer, Sensor>();

    private SensorRepository() {
    }

    public static SensorRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A sensor added under an id already present replaces the earlier one.
     */
    public void addSensor(int id, Sensor sensor) {
        synchronized (sensors) {
            sensors.put(id, sensor);
        }
    }

    public void removeSensor(int id) {
        synchronized (sensors) {
            // Removing an id that is not present changes nothing.
            sensors.remove(id);
        }
    }

    public HashMap<Integer, Sensor> getSensorMap() {
        return sensors;
    }
}
