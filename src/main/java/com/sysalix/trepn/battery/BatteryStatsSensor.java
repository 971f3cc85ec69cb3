/*
 * Reaches the hidden battery statistics in four steps. First it gets the "batterystats" binder
 * from ServiceManager, then an IBatteryStats proxy built from that binder. Next it takes the byte
 * array the proxy returns, and finally a BatteryStatsImpl rebuilt from that array through its
 * CREATOR. isSupported runs the whole chain once and checks that per-uid statistics come back;
 * subclasses run the same steps on each sample. The uid helpers turn a uid into names through the
 * package manager, and the counter numbers reported records until reset.
 */
package com.sysalix.trepn.battery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.util.SparseArray;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.data.model.MetricType;

/**
 * Base for sensors that read the system battery statistics. The statistics service and its
 * classes are hidden, so every access goes through reflection; any failure gives null, and the
 * sensor then reports itself unsupported.
 */
public class BatteryStatsSensor extends AbstractSensor {

    /**
     * The next id nextRecordId hands out; only reset sets it back to 0.
     */
    private int recordId = 0;

    public BatteryStatsSensor(int id, MetricType type, String name, String description, String path) {
        super(id, type, name, description, path);
    }

    /**
     * True when the battery statistics and their per-uid entries can be read.
     */
    public boolean isSupported() {
        // Each step returns null on failure, so the first null ends the chain and the result is
        // false.
        IBinder battery = getBatteryInfoBinder();
        if (battery != null) {
            Object batteryStats = getBatteryStats(battery);
            if (batteryStats != null) {
                return getUidStats(batteryStats) != null;
            }
        }
        return false;
    }

    /**
     * The loader for the battery statistics classes.
     */
    protected ClassLoader getStatsClassLoader() {
        // Both class lookups in getBatteryStats go through this loader, so a subclass can point
        // them at another one.
        return getClass().getClassLoader();
    }

    /**
     * The battery statistics service, or null.
     */
    protected IBinder getBatteryInfoBinder() {
        try {
            // Throwable is caught rather than only Exception, so errors raised while loading or
            // invoking also end in null and do not reach the caller.
            Class serviceManager = Class.forName("android.os.ServiceManager");
            return (IBinder) serviceManager.getMethod("getService", String.class)
                    .invoke(null, "batterystats");
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The statistics the service returns, rebuilt from their parcel, or null.
     */
    protected Object getBatteryStats(IBinder battery) {
        Parcel parcel = null;
        try {
            Class stub = getStatsClassLoader().loadClass("com.android.internal.app.IBatteryStats$Stub");
            Object service = stub.getMethod("asInterface", IBinder.class).invoke(null, battery);
            if (service == null) {
                return null;
            }
            byte[] data = (byte[]) service.getClass().getMethod("getStatistics").invoke(service);
            if (data == null) {
                return null;
            }
            parcel = Parcel.obtain();
            // unmarshall leaves the read position at the end of the data, so it is moved back to 0
            // before createFromParcel reads from it.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Class impl = getStatsClassLoader().loadClass("com.android.internal.os.BatteryStatsImpl");
            Object creator = impl.getField("CREATOR").get(null);
            return creator.getClass().getMethod("createFromParcel", Parcel.class).invoke(creator, parcel);
        } catch (Throwable e) {
            return null;
        } finally {
            if (parcel != null) {
                // The parcel goes back to the pool on every path, including a failure that happens
                // after obtain.
                parcel.recycle();
            }
        }
    }

    /**
     * The per-uid statistics by uid, or null.
     */
    protected SparseArray getUidStats(Object batteryStats) {
        try {
            return (SparseArray) batteryStats.getClass().getMethod("getUidStats").invoke(batteryStats);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The name the package manager gives the uid, or the uid as text.
     */
    protected String getUidName(int uid) {
        Context context = TrepnService.getContext();
        String name = null;
        if (context != null) {
            name = context.getPackageManager().getNameForUid(uid);
        }
        // Falls back to the uid's digits: uid 10057, with no name from the package manager or no
        // context yet, gives "10057".
        return name != null ? name : String.valueOf(uid);
    }

    /**
     * The packages that run under the uid; empty when there are none.
     */
    protected String[] getUidLabel(int uid) {
        Context context = TrepnService.getContext();
        String[] packages = null;
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            packages = pm.getPackagesForUid(uid);
        }
        // Never null; no context, or a uid without packages, gives an empty array, so callers can
        // loop over it without a check.
        return packages != null ? packages : new String[0];
    }

    /**
     * Ids of the reported records: 0, 1, 2 and so on, restarting on reset.
     */
    protected int nextRecordId() {
        // Post-increment, so the first call after construction or reset returns 0 and leaves 1 for
        // the next call.
        return recordId++;
    }

    @Override
    public void reset() {
        // super.reset clears the last value, and the counter is then reset so ids start again at 0
        // on the next run.
        super.reset();
        recordId = 0;
    }
}
