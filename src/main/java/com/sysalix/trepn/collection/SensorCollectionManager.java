/*
 * Drives passive sensor logging through the daemon connection. startLogging stores the sensors,
 * registers this listener and connects, and replies then arrive through onNotify into
 * handleResponse. A 1993 settings reply or a 1998 reply starts collection by sending the sensors'
 * base ids and the interval. If a USB charger is connected, the 1993 reply disables charging
 * instead. 1995 replies carry single readings routed to the matching ScaledSensor, and a 1996
 * reply re-enables charging and unregisters.
 */
package com.sysalix.trepn.collection;

import android.content.Context;
import android.os.Parcel;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.daemon.Command;
import com.sysalix.trepn.daemon.DaemonConnection;
import com.sysalix.trepn.daemon.DaemonEvent;
import com.sysalix.trepn.daemon.DaemonListener;
import com.sysalix.trepn.logging.SensorMessages;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.data.model.MetricType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that handles requesting passive profiling sensor data from the daemon and processing and
 * storing the resulting data.
 */
public class SensorCollectionManager implements DaemonListener {
    private static final String TAG = SensorCollectionManager.class.getSimpleName();
    /**
     * Map handed in by startLogging; it is null before that and after stopLogging, and
     * handleSensorData, hasSensor and getSensors then fall back.
     */
    private ConcurrentHashMap sensors;
    /**
     * Sampling interval forwarded to the daemon by startCollection; it stays 100 until
     * startLogging sets it.
     */
    private int interval = 100;
    /**
     * True after charging was disabled and before a successful 1996 reply; it keeps this listener
     * registered after stopLogging.
     */
    private boolean chargingDisabled = false;
    /**
     * Set once collection starts, so repeated 1993 or 1998 replies do not start it twice.
     */
    private boolean collecting = false;
    /**
     * The same sensors indexed by base id, which is how daemon readings name a sensor; if two
     * share a base id, the later one iterated wins.
     */
    private ConcurrentHashMap sensorsByKey;

    SensorCollectionManager() {
    }

    /**
     * The singleton accessor method.
     * @return The singleton instance of this class.
     */
    public static SensorCollectionManager getInstance() {
        // The holder class creates the instance once, when it is first used.
        return SensorCollectionManagerHolder.INSTANCE;
    }

    /**
     * Processes stats from the passive profiling sensor data.
     *
     * @param in The raw sensor data from the daemon.
     */
    private void handleSensorData(Parcel in) {
        if (in == null) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG, "The contents of the sensor response are null.");
            }
            return;
        }
        if (sensors == null) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG, "The passive sensor list is null.");
            }
            return;
        }
        // The payload is five ints in this order: sensor id, status, value, then seconds and
        // nanoseconds of the reading's time.
        int sensorId = in.readInt();
        int status = in.readInt();
        int value = in.readInt();
        int seconds = in.readInt();
        int nanos = in.readInt();

        // Milliseconds since the monitor's start time. For example, 12 s and 500000000 ns with a
        // start of 10000 ms give 12000 + 500 - 10000 = 2500. The 1000L keeps the product in long
        // arithmetic.
        long millis = seconds * 1000L + nanos / 1000000L - getStartTime();
        if (status == 0) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        SensorMessages.formatSensorSuccess(sensorId, millis, value));
            }
            if (sensorsByKey != null) {
                ScaledSensor sensor = (ScaledSensor) sensorsByKey.get(sensorId);
                if (sensor != null) {
                    // A voltage reading is added as a sample to the sensor keyed by this sensor's
                    // window size, when one exists. Any other reading is recorded with its time.
                    ScaledSensor windowSensor = (ScaledSensor) sensors.get(sensor.getWindowSize());
                    if (sensor.getMetricType() == MetricType.VOLTAGE && windowSensor != null) {
                        windowSensor.addSample((float) value);
                    } else {
                        sensor.recordReading(millis, value);
                    }
                    // A paired sensor receives the same reading and time as well.
                    ScaledSensor pairedSensor = sensor.getPairedSensor();
                    if (pairedSensor != null) {
                        pairedSensor.recordReading(millis, value);
                    }
                }
            }
        } else {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logError(TAG, SensorMessages.formatSensorFailure(sensorId,
                        status));
            }
        }
    }

    /**
     * Daemon readings share the zero instant of the polled sensors.
     */
    private long getStartTime() {
        return SensorMonitor.getInstance().getStartTime();
    }

    /*
     * Processes the response from the daemon manager.
     *
     * @param resp The response from the daemon manager.
     */
    public void handleResponse(DaemonEvent resp) {
        if (resp == null) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG, "Received null response from daemon manager.");
            }
            return;
        }

        int respCode = resp.getCode();
        Parcel response = resp.getPayload();
        switch (respCode) {
        // Settings are applied before the charger check, so isUsbChargerConnected reflects this
        // reply.
        case 1993:
            if (!collecting) {
                AppPreferences.getInstance().getGeneralSettings().handleSettings(response);
                if (AppPreferences.getInstance().getGeneralSettings().isUsbChargerConnected()) {
                    // Collection is not started here; the flag records that charging must be
                    // re-enabled later.
                    DaemonConnection.getCallbacks().sendSimpleCommand(Command.DISABLE_CHARGING);
                    chargingDisabled = true;
                } else {
                    startCollection();
                }
            }
            break;
        case 1998:
            if (!collecting) {
                startCollection();
            }
            break;
        case 1995:
            handleSensorData(response);
            break;
        case 1996:
            // The first int is skipped; only a status of 0 re-enables charging.
            response.readInt();
            int status = response.readInt();
            if (chargingDisabled && status == 0) {
                DaemonConnection.getCallbacks().sendCommand(Command.ENABLE_CHARGING, false);
                chargingDisabled = false;
                // The listener leaves once charging is restored, matching stopLogging, which stays
                // registered only while charging is disabled.
                DaemonConnection.getCallbacks().unregister(this);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onNotify(Object arg) {
        // Every daemon callback is handled by handleResponse.
        handleResponse((DaemonEvent) arg);
    }

    public void setSensors(ConcurrentHashMap sensors) {
        this.sensors = sensors;
        // A fresh index is built each time, so base ids from an earlier sensor set do not linger.
        this.sensorsByKey = new ConcurrentHashMap();
        for (ScaledSensor s : (Collection<ScaledSensor>) this.sensors.values()) {
            this.sensorsByKey.put(s.getBaseId(), s);
        }
    }

    public boolean hasSensor(int sensorId) {
        if (sensors == null) {
            return false;
        }
        return sensors.containsKey(sensorId);
    }

    /**
     * Stops logging on the daemon side.
     * @return True on success, false on failure.
     */
    public boolean stopLogging(Context appIfce) {
        // Cleared first, so a later settings reply can start collection again.
        collecting = false;
        boolean success = DaemonConnection.getCallbacks().sendCommand(Command.STOP_LOGGING,
                false);
        if (!success) {
            TrepnLog.logDebugFormatted(TAG, "Could not stop logging.");
        }
        // Dropping the map makes later readings and hasSensor calls find no sensors.
        sensors = null;

        if (!chargingDisabled) {
            // Stay registered only while charging still has to be re-enabled.
            DaemonConnection.getCallbacks().unregister(this);
        }
        return success;
    }

    /**
     * Starts logging on the daemon side.
     * @return True on success, false on failure.
     */
    public boolean startLogging(Context appIfce, int interval,
            ConcurrentHashMap sensors) {
        // The null and empty checks apply only when no USB charger is connected.
        if (!AppPreferences.getInstance().getGeneralSettings().isUsbChargerConnected()) {
            if (sensors == null) {
                if (TrepnLog.isDebugLogging()) {
                    TrepnLog.logDebugFormatted(TAG,
                            "Could not start logging. The list of sensors" + " to profile is null.");
                }
                return false;
            }

            if (sensors.isEmpty()) {
                if (TrepnLog.isDebugLogging()) {
                    TrepnLog.logError(TAG,
                            "Attempting to start collection manager with " + "no sensors "
                                    + "specified.");
                }
                return false;
            }
        }

        this.interval = interval;
        setSensors(sensors);
        chargingDisabled = false;
        // The listener is registered before connecting, so handleResponse receives the daemon's
        // replies.
        DaemonConnection.getCallbacks().register(this);
        boolean success = DaemonConnection.getCallbacks().connect();
        return success;
    }

    public Collection getSensors() {
        if (sensors == null) {
            // Returns an empty list instead of null; otherwise a live view of the map's values.
            return new ArrayList();
        }
        return sensors.values();
    }

    /**
     * Starts collection in the daemon.
     */
    public void startCollection() {
        if (sensors == null || sensorsByKey == null) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Could not start logging. The list of sensors" + " to profile is null.");
            }
            return;
        }

        if (sensors.isEmpty()) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logError(TAG, "Attempting to start collection manager with no sensors "
                        + "specified.");
            }
            return;
        }

        // The daemon receives the base ids, the same keys handleSensorData uses to look up
        // readings.
        DaemonConnection.getCallbacks().startLogging(interval, ((AbstractMap) sensorsByKey).keySet());
        collecting = true;
    }

    public boolean isChargingDisabled() {
        return chargingDisabled;
    }
}
