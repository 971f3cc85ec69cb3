/*
 * Lists the wake locks that were held since the previous sample. Each sample walks every uid's
 * wake locks and asks each lock for its total partial-lock time. That time is compared with the
 * one stored for the same name and uid, and only a changed time yields a ProfileEntry. timesByKey
 * and idsByKey keep their contents across samples until reset clears them, and the sorted entries
 * are published as one SampleArray.
 */
package com.sysalix.trepn.battery;

import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseArray;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileEntry;
import com.sysalix.trepn.data.model.SampleArray;
import com.sysalix.trepn.dialogs.ErrorDialogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports, on each sample, the partial wake locks whose held time grew since the previous sample,
 * one entry per lock name and uid. Battery stats are read through reflection; the first reading of
 * a lock only serves as its baseline.
 */
public class WakelockSensor extends BatteryStatsSensor {

    /**
     * BatteryStats.WAKE_TYPE_PARTIAL and BatteryStats.STATS_SINCE_CHARGED.
     */
    private static final int WAKE_TYPE_PARTIAL = 0;
    private static final int STATS_SINCE_CHARGED = 0;

    /**
     * The last total time per MetricKey, stored as a Long. Every lock seen on a sample is written
     * here, whether its time changed or not.
     */
    private final HashMap timesByKey = new HashMap();
    /**
     * The id for each MetricKey, stored as an Integer. It is assigned the first time that key's
     * time changes, so a lock keeps one id across samples until reset.
     */
    private final HashMap idsByKey = new HashMap();

    public WakelockSensor(int id, MetricType type, String name, String description, String path) {
        super(id, type, name, description, path);
    }

    private static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        // getMethod finds only public methods, inherited ones included, that match the exact
        // parameter types.
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    private void addActiveLocks(SparseArray uidStats, ArrayList active) {
        try {
            // elapsedRealtime is in milliseconds, and multiplying by 1000 gives the microseconds
            // passed to getTotalTimeLocked; 5000 ms becomes 5,000,000.
            long now = SystemClock.elapsedRealtime() * 1000L;
            for (int i = 0; i < uidStats.size(); ++i) {
                int uid = uidStats.keyAt(i);
                Map locks = (Map) call(uidStats.valueAt(i), "getWakelockStats", new Class[0], new Object[0]);
                // A uid with no wake lock map is skipped.
                if (locks == null) {
                    continue;
                }
                for (Object item : locks.entrySet()) {
                    Map.Entry lock = (Map.Entry) item;
                    Object timer = call(lock.getValue(), "getWakeTime", new Class[]{Integer.TYPE},
                            new Object[]{WAKE_TYPE_PARTIAL});
                    if (timer == null) {
                        continue;
                    }
                    long time = ((Long) call(timer, "getTotalTimeLocked", new Class[]{Long.TYPE, Integer.TYPE},
                            new Object[]{now, STATS_SINCE_CHARGED})).longValue();
                    String name = String.valueOf(lock.getKey());
                    MetricKey key = new MetricKey(this, name, uid);
                    // put returns the previous time, so the first reading of a key returns null
                    // and only records the baseline.
                    Long last = (Long) timesByKey.put(key, time);
                    // A lock read at 100, then 100, then 250 gives no entry, no entry, then one
                    // entry; an unchanged time means it was not held in between.
                    if (last != null && last.longValue() != time) {
                        Integer id = (Integer) idsByKey.get(key);
                        if (id == null) {
                            // Ids come from the counter in BatteryStatsSensor, so the first lock
                            // that changes in a run gets 0.
                            id = nextRecordId();
                            idsByKey.put(key, id);
                        }
                        active.add(new ProfileEntry(id, name, uid, "partial", getUidLabel(uid)));
                    }
                }
            }
        } catch (Exception e) {
            // Keeps the entries found so far.
        }
    }

    /**
     * While a charger is connected a single inactive entry is returned.
     */
    private ProfileEntry[] buildEntries() {
        // No statistics are read while charging, so the stored times stay frozen; the first sample
        // after unplugging compares against the times from before.
        if (ErrorDialogManager.getInstance().hasChargerConnected()) {
            return new ProfileEntry[]{new ProfileEntry(-1)};
        }
        ArrayList active = new ArrayList();
        IBinder battery = getBatteryInfoBinder();
        if (battery != null) {
            Object batteryStats = getBatteryStats(battery);
            if (batteryStats != null) {
                SparseArray uidStats = getUidStats(batteryStats);
                if (uidStats != null) {
                    addActiveLocks(uidStats, active);
                }
            }
        }
        // Sorted by ProfileEntry's own comparison, so the order does not follow uid or map order.
        Collections.sort(active);
        return (ProfileEntry[]) active.toArray(new ProfileEntry[active.size()]);
    }

    @Override
    public void sample() {
        // Uses the same time base as AbstractSensor.addValue, but nothing is written to
        // currentValue.
        long time = System.currentTimeMillis() - SensorMonitor.getInstance().getStartTime();
        addSample(new SampleArray(time, buildEntries()));
    }

    @Override
    public void reset() {
        super.reset();
        timesByKey.clear();
        idsByKey.clear();
    }
}
