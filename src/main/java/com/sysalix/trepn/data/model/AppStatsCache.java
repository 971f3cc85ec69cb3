/*
 * Holds AppStats by uid and keeps three six-slot rankings of them: by latest power, by total I/O,
 * and by combined CPU-plus-I/O activity. update stores the entry or passes the sample to the
 * stored one, then calls updateTopLists. That method either replaces the matching uid in each
 * ranking or drops the entry into the sixth slot, then re-sorts. The getters copy out the first
 * five slots under the read lock, and writes take LockingBase's write lock.
 */
package com.sysalix.trepn.data.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import com.sysalix.trepn.utilities.common.LockingBase;

public class AppStatsCache extends LockingBase {
    /**
     * Six slots: five returned by the getters plus one spare that a newcomer occupies until
     * sorting lifts it or leaves it at the bottom.
     */
    private final AppStats[] cpuTop;
    private final AppStats[] ioTop;
    private final AppStats[] powerTop;
    /**
     * Raw map keyed by the boxed uid from AppStats.getLock.
     */
    private final HashMap byUid;

    public AppStatsCache() {
        cpuTop = new AppStats[6];
        ioTop = new AppStats[6];
        powerTop = new AppStats[6];
        byUid = new HashMap();
    }

    public AppStats get(int uid) {
        return (AppStats) byUid.get(uid);
    }

    /**
     * Scans linearly and returns the first entry whose package name matches. It returns null for a
     * null name or when nothing matches.
     */
    public AppStats findByName(String packageName) {
        AppStats result = null;
        if (packageName != null) {
            lockWrite();

            for (Object o : byUid.values()) {
                AppStats value = (AppStats) o;
                if (value != null && value.getPackageName() != null && value.getPackageName().equals(packageName)) {
                    result = value;
                    break;
                }
            }

            unlockWrite();
        }
        return result;
    }

    /**
     * Returns the map's live value view, which changes as entries are put or cleared.
     */
    public Collection getLock() {
        return byUid.values();
    }

    /**
     * Replaces any entry with the same uid and leaves the rankings untouched.
     */
    public void put(AppStats stats) {
        if (stats != null) {
            lockWrite();
            byUid.put(stats.getLock(), stats);
            unlockWrite();
        }
    }

    /**
     * Does nothing unless both arguments are non-null.
     */
    public void update(AppStats stats, UsageSample sample) {
        if (sample != null && stats != null) {
            int uid = stats.getLock();
            lockWrite();
            if (!byUid.containsKey(stats.getLock())) {
                byUid.put(uid, stats);
            }
            else {
                ((AppStats) byUid.get(uid)).addSample(sample);
            }

            updateTopLists(stats);
            unlockWrite();
        }
    }

    public void clear() {
        byUid.clear();

        int i;
        for (i = 0; i < this.cpuTop.length; ++i) {
            cpuTop[i] = null;
        }

        for (i = 0; i < ioTop.length; ++i) {
            ioTop[i] = null;
        }

        for (i = 0; i < this.powerTop.length; ++i) {
            powerTop[i] = null;
        }
    }

    /**
     * Example: with five ranked entries and a new uid, the new entry lands in slot 5. If its last
     * power beats slot 0's, sorting moves it to the front and the former fifth entry drops to slot
     * 5, where the next newcomer overwrites it.
     */
    public void updateTopLists(AppStats stats) {
        if (stats != null) {
            lockWrite();
            int i;
            boolean updated = false;
            for (i = 0; i < cpuTop.length; ++i) {
                AppStats t = cpuTop[i];
                if (t != null && t.getLock() == stats.getLock()) {
                    cpuTop[i] = stats;
                    updated = true;
                    break;
                }
            }

            // An entry not yet listed takes the spare last slot before sorting
            if (!updated) {
                cpuTop[5] = stats;
            }

            // The comparators sort highest first and put nulls last, so empty slots collect at the
            // end.
            Arrays.sort(cpuTop, new LastValueComparator());
            updated = false;

            for (i = 0; i < ioTop.length; ++i) {
                AppStats t = ioTop[i];
                if (t != null && t.getLock() == stats.getLock()) {
                    ioTop[i] = stats;
                    updated = true;
                    break;
                }
            }

            if (!updated) {
                ioTop[5] = stats;
            }

            Arrays.sort(ioTop, new IoTotalComparator());
            updated = false;

            for (i = 0; i < powerTop.length; ++i) {
                AppStats t = this.powerTop[i];
                if (t != null && t.getLock() == stats.getLock()) {
                    powerTop[i] = stats;
                    updated = true;
                    break;
                }
            }

            if (!updated) {
                powerTop[5] = stats;
            }

            Arrays.sort(powerTop, new TotalTimeComparator());
            unlockWrite();
        }
    }

    /**
     * Copies slots 0 to 4, so the spare sixth slot is never returned. Empty slots come back as
     * null.
     */
    public AppStats[] getTopCpu() {
        AppStats[] result = new AppStats[5];
        lockRead();
        int i = 0;

        for (AppStats stats : cpuTop) {
            result[i++] = stats;
            if (i >= 5) {
                break;
            }
        }

        unlockRead();
        return result;
    }

    /**
     * Copies the first five slots of the ranking sorted by TotalTimeComparator, with empty slots
     * as null.
     */
    public AppStats[] getTopPower() {
        AppStats[] result = new AppStats[5];
        lockRead();
        int i = 0;

        for (AppStats stats : powerTop) {
            result[i++] = stats;
            if (i >= 5) {
                break;
            }
        }

        unlockRead();
        return result;
    }
}
