/*
 * Reports which uids held a full Wi-Fi lock between samples, using battery statistics reached
 * through reflection. Each sample fetches the per-uid stats, records every uid's cumulative lock
 * time, and adds a sorted ProcessInfoList of the uids whose time changed since the previous
 * update. While a charger is connected, it adds a single placeholder record instead. recordsByUid
 * and pendingByUid persist across samples and are cleared together by reset().
 */
package com.sysalix.trepn.battery;

import android.os.IBinder;
import android.os.SystemClock;
import android.util.SparseArray;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProcessInfo;
import com.sysalix.trepn.data.model.ProcessInfoList;
import com.sysalix.trepn.dialogs.ErrorDialogManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class WifiLockMonitor extends BatteryStatsSensor {
    /**
     * Every uid seen so far, with its last cumulative lock time. A uid's first appearance only
     * sets this baseline and is not reported.
     */
    private final HashMap recordsByUid = new HashMap();
    /**
     * Uids whose lock time changed in the latest update; this is the set that sample() reports.
     */
    private final HashMap pendingByUid = new HashMap();

    public WifiLockMonitor(int id, MetricType type, String processName, String description) {
        super(id, type, processName, description, "");
    }

    /**
     * Any reflection failure, such as a missing class or method, ends the update silently,
     * possibly after some uids were already updated.
     */
    private void updateWifiLockTimes(SparseArray uidStats) {
        try {
            if (uidStats != null) {
                ClassLoader loader = this.getStatsClassLoader();
                if (loader != null) {
                    Class uidClass = loader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid");
                    Method getUidMethod = uidClass.getMethod("getUid");
                    Method lockTimeMethod = uidClass.getMethod("getFullWifiLockTime", new Class[]{Long.TYPE, Integer.TYPE});

                    for (int i = 0; i < uidStats.size(); ++i) {
                        Object stats = uidStats.valueAt(i);
                        Integer uid = (Integer) getUidMethod.invoke(stats);
                        // Queried at the current elapsed realtime, converted from milliseconds to
                        // microseconds.
                        Long lockTime = (Long) lockTimeMethod.invoke(stats,
                                new Object[]{SystemClock.elapsedRealtime() * 1000L, 0});

                        ProcessInfo record = (ProcessInfo) this.recordsByUid.get(uid);
                        if (record == null) {
                            record = new ProcessInfo(-2, this.getUidName(uid), this.getUidLabel(uid), lockTime.longValue());
                            this.recordsByUid.put(uid, record);
                        } else if (record.getTime() != lockTime.longValue()) {
                            record.setTime(lockTime.longValue());
                            if (!this.pendingByUid.containsKey(uid)) {
                                if (!record.isValid()) {
                                    record.setId(this.nextRecordId());
                                }

                                this.pendingByUid.put(uid, record);
                            }
                        } else if (this.pendingByUid.containsKey(uid)) {
                            this.pendingByUid.remove(uid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    private ProcessInfo[] buildRecordArray() {
        ProcessInfo[] records;

        // While charging, the stats are not read, so the first update after unplugging compares
        // against times recorded before charging.
        if (ErrorDialogManager.getInstance().hasChargerConnected()) {
            records = new ProcessInfo[]{new ProcessInfo(-1)};
        } else {
            ProcessInfo[] result;
            IBinder battery = this.getBatteryInfoBinder();
            if (battery == null) {
                result = new ProcessInfo[0];
            } else {
                Object batteryStats = this.getBatteryStats(battery);
                if (batteryStats == null) {
                    result = new ProcessInfo[0];
                } else {
                    SparseArray uidStats = this.getUidStats(batteryStats);
                    if (uidStats == null) {
                        result = new ProcessInfo[0];
                    } else {
                        this.updateWifiLockTimes(uidStats);
                        ArrayList pending = new ArrayList(this.pendingByUid.values());
                        // ProcessInfo must be Comparable, or the sort throws ClassCastException.
                        Collections.sort(pending);
                        result = (ProcessInfo[]) pending.toArray(new ProcessInfo[this.pendingByUid.values().size()]);
                    }
                }
            }

            records = result;
        }

        return records;
    }

    @Override
    public void sample() {
        long time = System.currentTimeMillis() - SensorMonitor.getInstance().getStartTime();
        this.addSample(new ProcessInfoList(time, this.buildRecordArray()));
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing both maps makes every uid a fresh baseline again, unreported until its time
        // next changes.
        this.recordsByUid.clear();
        this.pendingByUid.clear();
    }

    @Override
    public boolean isSupported() {
        // Runs the same lookup chain as buildRecordArray, without the charger check and without
        // updating any records.
        boolean available = false;
        IBinder battery = this.getBatteryInfoBinder();
        if (battery != null) {
            Object batteryStats = this.getBatteryStats(battery);
            if (batteryStats != null) {
                SparseArray uidStats = this.getUidStats(batteryStats);
                if (uidStats != null) {
                    available = true;
                }
            }
        }

        return available;
    }
}
