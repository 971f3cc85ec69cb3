/*
 * Keeps the session's enabled sensor ids beside the shared SensorRepository map and answers every
 * sensor question from those two. setDataPoints fills the enabled set. It takes the chosen ids
 * plus the direct inputs of the chosen sensors, then switches each sensor's active flag. The
 * getters that filter on that set therefore reflect the latest selection. getCollectionSensors and
 * getLoggingSensors build fresh id maps for the two threads, unwrapping battery voltage sources
 * through getSource. Each read of the repository map or of enabledIds takes that collection's own
 * lock, while power mode and the temperature unit are lock-free volatile flags.
 */
package com.sysalix.trepn.sensors;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.AbstractSensor;
import com.sysalix.trepn.battery.BatteryVoltageSource;
import com.sysalix.trepn.battery.ScaledSensor;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.utilities.callback.CallbackRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton facade over the SensorRepository. It knows which sensors are enabled for the
 * profiling run (the selected data points), hands the collection and logging threads their
 * sensors, and publishes every sensor value to the registered SensorListeners.
 * <p>
 * The repository is read on every call, so sensors added after a reload (from resources or the
 * daemon) are seen without another reload.
 */
public class SensorManager extends CallbackRegistry {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock and always returns this
     * one object.
     */
    private static final SensorManager INSTANCE = new SensorManager();

    /**
     * Ids of the enabled sensors, as set by setDataPoints.
     */
    private final Set<Integer> enabledIds = new HashSet<Integer>();

    /**
     * Volatile because it is written and read without a lock; a reader sees the latest write.
     */
    private volatile boolean powerMode = false;

    /**
     * Same lock-free volatile handling as powerMode; setFahrenheit and isFahrenheit are its only
     * accessors.
     */
    private volatile boolean fahrenheit = false;

    private SensorManager() {
    }

    public static SensorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the known sensors and the enabled set; the sensor lists then fill the repository
     * again.
     */
    public void reload() {
        HashMap<Integer, Sensor> map = SensorRepository.getInstance().getSensorMap();
        // The map is the repository's live instance, so clearing it empties it for every caller;
        // this lock is the same one SensorRepository.addSensor takes.
        synchronized (map) {
            map.clear();
        }
        synchronized (enabledIds) {
            enabledIds.clear();
        }
    }

    public Sensor getSensor(int id) {
        HashMap<Integer, Sensor> map = SensorRepository.getInstance().getSensorMap();
        synchronized (map) {
            // Null when no sensor has this id, including after reload and before the lists fill
            // the map again.
            return map.get(id);
        }
    }

    /**
     * Data point ids and sensor ids are the same here, so this is a plain lookup.
     */
    public Sensor getDataPoint(int id) {
        return getSensor(id);
    }

    /**
     * A new list of every known sensor.
     */
    public ArrayList<Sensor> getSensors() {
        HashMap<Integer, Sensor> map = SensorRepository.getInstance().getSensorMap();
        synchronized (map) {
            // Copied under the lock, so callers can iterate the result while other threads add or
            // remove sensors; the order follows the HashMap and is not stable.
            return new ArrayList<Sensor>(map.values());
        }
    }

    /**
     * The context is ignored; the result is the same as getSensors().
     */
    public ArrayList<Sensor> getSensors(Context context) {
        return getSensors();
    }

    /**
     * The sensors that can be chosen as data points.
     */
    public ArrayList getSensorList(Context context) {
        ArrayList<Sensor> list = new ArrayList<Sensor>();
        for (Sensor sensor : getSensors()) {
            if (!sensor.isHidden()) {
                list.add(sensor);
            }
        }
        return list;
    }

    /**
     * Enables the sensors whose ids are in dataPoints, and the sensors those read their inputs
     * from, and disables all others. Enabled sensors are initialized first, now that every sensor
     * they may depend on exists. The session records how many chosen data points it logs.
     */
    public void setDataPoints(Context context, Collection<?> dataPoints) {
        // Entries that are not Integer are skipped silently, and a null collection enables
        // nothing, so every sensor ends up inactive.
        Set<Integer> ids = new HashSet<Integer>();
        if (dataPoints != null) {
            for (Object value : dataPoints) {
                if (value instanceof Integer) {
                    ids.add((Integer) value);
                }
            }
        }
        ArrayList<Sensor> sensors = getSensors();
        Set<Integer> inputs = new HashSet<Integer>();
        // chosen counts only chosen ids that match a known sensor, yet unknown ids still land in
        // enabledIds. Example: dataPoints [5, 9], where sensor 5 reads inputs 2 and 3 and 9 is
        // unknown, gives chosen 1 and enabledIds {2, 3, 5, 9}.
        int chosen = 0;
        for (Sensor sensor : sensors) {
            if (ids.contains(sensor.getId())) {
                chosen++;
                // Only chosen sensors are initialized; sensors enabled solely as inputs are not.
                sensor.initialize();
                for (int input : sensor.getSensorIds()) {
                    inputs.add(input);
                }
            }
        }
        // Inputs are merged after the loop, so an input's own inputs are not followed and inputs
        // never add to chosen.
        ids.addAll(inputs);
        ProfilingManager.getInstance().getProfileData().setDataPointCount(chosen);
        // The set is replaced in one locked step, so isEnabledId never sees it half built.
        synchronized (enabledIds) {
            enabledIds.clear();
            enabledIds.addAll(ids);
        }
        // Every known sensor gets setActive, true or false, so sensors from an earlier selection
        // are switched off.
        for (Sensor sensor : sensors) {
            boolean enabled = ids.contains(sensor.getId());
            sensor.setActive(enabled);
            Sensor source = getSource(sensor);
            // The wrapped source follows the wrapper's flag; the identity check skips a second
            // call when getSource returns the sensor itself.
            if (source != null && source != sensor) {
                source.setActive(enabled);
            }
        }
    }

    /**
     * The enabled sensors by id.
     */
    public Map<Integer, Sensor> getEnabledSensors() {
        // isEnabledId locks once per sensor, so a concurrent setDataPoints can change the set
        // between lookups.
        HashMap<Integer, Sensor> enabled = new HashMap<Integer, Sensor>();
        for (Sensor sensor : getSensors()) {
            if (isEnabledId(sensor.getId())) {
                enabled.put(sensor.getId(), sensor);
            }
        }
        return enabled;
    }

    /**
     * The enabled sensors that are sampled by the collection thread, by id. A battery voltage source contributes its delta charge source. The
     * map is new on every call.
     */
    public ConcurrentHashMap<Integer, AbstractSensor> getCollectionSensors() {
        ConcurrentHashMap<Integer, AbstractSensor> collection = new ConcurrentHashMap<Integer, AbstractSensor>();
        for (Sensor sensor : getEnabledSensors().values()) {
            Sensor source = getSource(sensor);
            // Keyed by the enabled sensor's id but holding its source, so a wrapper's slot is
            // sampled through the wrapped sensor; a null source or one that is not an
            // AbstractSensor is left out.
            if (source instanceof AbstractSensor) {
                collection.put(sensor.getId(), (AbstractSensor) source);
            }
        }
        return collection;
    }

    /**
     * The enabled sensors read from the daemon, by id, with the voltage sensors paired with them
     * (a voltage sensor's window size is the id of the sensor it feeds). A battery voltage source
     * contributes its fallback source. The map is new on every call.
     */
    public ConcurrentHashMap<Integer, ScaledSensor> getLoggingSensors() {
        ConcurrentHashMap<Integer, ScaledSensor> logging = new ConcurrentHashMap<Integer, ScaledSensor>();
        for (Sensor sensor : getEnabledSensors().values()) {
            Sensor source = getSource(sensor);
            // Same rule for ScaledSensor: keyed by the enabled id, valued by its source, with null
            // or other types skipped.
            if (source instanceof ScaledSensor) {
                logging.put(sensor.getId(), (ScaledSensor) source);
            }
        }
        // Example: if sensor 12 is logged and voltage sensor 40 has window size 12, then 40 is
        // added under its own id even when it is not enabled. A voltage sensor already in the map
        // is not replaced.
        for (Sensor sensor : getSensors()) {
            if (sensor instanceof ScaledSensor && sensor.getSensorType() == MetricType.VOLTAGE
                    && logging.containsKey(sensor.getWindowSize()) && !logging.containsKey(sensor.getId())) {
                logging.put(sensor.getId(), (ScaledSensor) sensor);
            }
        }
        return logging;
    }

    /**
     * The number of saved data points that name a known sensor.
     */
    public int getEnabledDataPointCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getResources().getString(R.string.preferences_saved_data_points),
                Context.MODE_PRIVATE);
        int count = 0;
        // Only values are read and keys are ignored; values that are not Integer or name no sensor
        // in the repository are skipped. Example: {a=3, b=3, c="x"} with sensor 3 known counts 2,
        // and before the repository is filled the count is 0.
        for (Object value : preferences.getAll().values()) {
            if (value instanceof Integer && getSensor((Integer) value) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when at least one saved data point names a known sensor.
     */
    public boolean hasDataPointsSelected(Context context) {
        return getEnabledDataPointCount(context) > 0;
    }

    /**
     * True when the running session has enabled sensors.
     */
    public boolean hasDataPoints(Context context) {
        synchronized (enabledIds) {
            // Reads enabledIds, not the repository, so an unknown id kept by setDataPoints still
            // makes this true.
            return !enabledIds.isEmpty();
        }
    }

    /**
     * True when an enabled sensor measures an electrical value, whose deltas need a baseline.
     */
    public boolean needsBaselining(Context context) {
        // Stops at the first electrical sensor; with no enabled sensors the answer is false.
        for (Sensor sensor : getEnabledSensors().values()) {
            if (sensor.getMetricType().isElectrical()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an enabled sensor reports deltas, which are always taken against a baseline.
     */
    public boolean hasBaseline(Context context) {
        for (Sensor sensor : getEnabledSensors().values()) {
            if (sensor.getMetricType() == MetricType.DELTA) {
                return true;
            }
        }
        return false;
    }

    /**
     * While a baseline for deltas is taken the profiled app is launched after it, not at once.
     */
    public boolean shouldDeferLaunch(Context context) {
        return needsBaselining(context);
    }

    /**
     * A baseline is taken whatever the delta setting, so the app is launched after it.
     */
    public boolean shouldSkipLaunch(Context context) {
        return hasBaseline(context);
    }

    /**
     * The preset the session was started with.
     */
    public OverlayPreset getOverlayPreset(Context context) {
        // Reads the preset from the current profile data on every call; the context is ignored.
        return ProfilingManager.getInstance().getProfileData().getPreset();
    }

    public void setShowRawCurrent(boolean showRawCurrent) {
        // Stored inverted: showRawCurrent true turns power mode off, false turns it on.
        this.powerMode = !showRawCurrent;
    }

    /**
     * True when current readings are turned into power.
     */
    public boolean isPowerMode() {
        return powerMode;
    }

    public void setFahrenheit(boolean fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    public boolean isFahrenheit() {
        return fahrenheit;
    }

    public boolean registerListener(SensorListener listener) {
        // Delegates to CallbackRegistry and returns its result unchanged.
        return register(listener);
    }

    public boolean unregisterListener(SensorListener listener) {
        return unregister(listener);
    }

    /**
     * Hands the response to every registered listener, on the calling thread.
     */
    public void publish(SensorResponse response) {
        notifyCallbacks(response);
    }

    private boolean isEnabledId(int id) {
        synchronized (enabledIds) {
            return enabledIds.contains(id);
        }
    }

    /**
     * A battery voltage source is a wrapper; its readings come from the source it owns.
     */
    private static Sensor getSource(Sensor sensor) {
        // A wrapper's source is returned as it is, possibly null; the callers here check for null
        // or use instanceof, which is false for null.
        if (sensor instanceof BatteryVoltageSource) {
            return ((BatteryVoltageSource) sensor).getSource();
        }
        return sensor;
    }
}
