/*
 * Aggregates resource usage for a group of processes into one UsageSample per sample. Each entry's
 * stat file, named by formatting fileTemplate with the entry's id, supplies tick counts whose
 * delta against the total CPU time gives a load percentage. The same file supplies power and I/O
 * fields that are summed over all entries. Entries whose file has disappeared are dropped, and
 * network byte deltas for the uid field are read from /proc/uid_stat. Samples are held back until
 * the first one that is non-empty or differs from its predecessor; after that, every sample is
 * added.
 */
package com.sysalix.trepn.battery;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.UsageSample;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

public class UidStatsMonitor extends AbstractSensor {

    /**
     * Keyed by the pid given to the constructor and by the ids passed to addEntry. Every access
     * happens while synchronized on the array itself.
     */
    private final SparseArray entriesByUid;
    private final String cpuStatPath;
    private final String fileTemplate;
    private final AppStats descriptor;
    private UsageSample lastSample;
    private int uid;
    private String processName;
    private boolean firstSample;
    private long lastSndBytes;
    private long lastRcvBytes;
    /**
     * Set to true with the first added sample and never cleared, which ends the hold-back in
     * sample().
     */
    private boolean hasSent;
    /**
     * Total CPU time at the previous sample. Starting at 0 makes the first diffTotal equal the
     * full total read.
     */
    private int lastTotalCpu;

    public UidStatsMonitor(int id, MetricType metricType, String sensorName,
                           int uid, int pid, String processName,
                           String cpuStatPath, String fileTemplate) {
        super(id, metricType, sensorName);

        firstSample = true;
        lastRcvBytes = -1;
        lastSndBytes = -1;

        entriesByUid = new SparseArray();
        descriptor = new AppStats(id, processName, sensorName);
        this.uid = uid;

        synchronized (entriesByUid) {
            entriesByUid.put(pid, new UidEntry(this, pid));
        }

        this.processName = processName;
        this.cpuStatPath = cpuStatPath;
        this.fileTemplate = fileTemplate;
        lastTotalCpu = 0;
    }

    private long getTxBytes(int uid) {
        long txBytes = 0L;
        txBytes += TrepnUtils.readLongFromFile(String.format(Locale.US, "/proc/uid_stat/%d/tcp_snd", uid));
        txBytes += TrepnUtils.readLongFromFile(String.format(Locale.US, "/proc/uid_stat/%d/udp_snd", uid));
        return txBytes;
    }

    private long getRxBytes(int uid) {
        long rxBytes = 0L;
        rxBytes += TrepnUtils.readLongFromFile(String.format(Locale.US, "/proc/uid_stat/%d/tcp_rcv", uid));
        rxBytes += TrepnUtils.readLongFromFile(String.format(Locale.US, "/proc/uid_stat/%d/udp_rcv", uid));
        return rxBytes;
    }

    /**
     * Skips the first line, then sums all numbers after the label on each remaining line that
     * contains "cpu". Example: the lines "cpu0 10 20" and "cpu1 5 5" give 40. A missing or
     * unreadable file yields 0 or the partial sum.
     */
    private int readTotalCpuTime() {
        int totalCpuTime = 0;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(this.cpuStatPath));
            String line = null;
            line = br.readLine(); // Skip header.

            while ((line = br.readLine()) != null) {

                // Sum every remaining line that mentions a CPU.
                if (line.contains("cpu")) {
                    StringTokenizer stringToken = new StringTokenizer(line);

                    stringToken.nextToken(); // Skip the row label
                    while (stringToken.hasMoreTokens()) {
                        totalCpuTime += Integer.parseInt(stringToken.nextToken());
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return totalCpuTime;
    }

    @Override
    public void sample() {
        double cpuLoad = 0.0;
        int powerUsed = 0;
        int ioRead = 0;
        int ioWrite = 0;
        long sndBytes = 0;
        long rcvBytes = 0;
        long wifiSndBytes = 0;
        long wifiRcvBytes = 0;

        int totalCpu = readTotalCpuTime();

        synchronized (entriesByUid) {
            for (int i = 0; i < entriesByUid.size(); i++) {
                UidEntry entry = (UidEntry) entriesByUid.valueAt(i);
                BufferedReader reader = null;

                try {
                    String filename = String.format(fileTemplate, entry.getUid());

                    reader = new BufferedReader(new FileReader(filename));
                    String line = reader.readLine();

                    String[] split = TextUtils.split(line, "\\s+");

                    // Make sure we at least have all of the fields we expect to use.
                    if (split.length > 24) {

                        int userModeTicks = Integer.valueOf(split[13]);

                        int systemModeTicks = Integer.valueOf(split[14]);

                        int waitChildUser = Integer.valueOf(split[15]);

                        int waitChildSys = Integer.valueOf(split[16]);

                        // Sum of the 14th through 17th whitespace-separated fields of the entry's
                        // stat line.
                        int totalTicks = userModeTicks + systemModeTicks + waitChildUser + waitChildSys;

                        int lastTicks = entry.getValue();

                        int diffTicks = 0;
                        // A stored value of -1 or 0 counts as no earlier reading, so a new entry
                        // contributes 0 load on its first sample.
                        if (lastTicks > 0) {
                            diffTicks = totalTicks - lastTicks;
                        }

                        // This value is the same for every entry in one sample, because
                        // lastTotalCpu is updated only after the loop. Loads add up across
                        // entries: tick deltas of 50 and 25 against a diffTotal of 500 give 10 + 5
                        // = 15.
                        int diffTotal = totalCpu - lastTotalCpu;

                        if (diffTotal > 0) {
                            cpuLoad += (100.0 * diffTicks / diffTotal);
                        }

                        entry.setValue(totalTicks);


                        try {
                            powerUsed += Integer.valueOf(split[19]);
                        } catch (NumberFormatException e) {
                            // A non-numeric field sets the power total to Integer.MAX_VALUE.
                            powerUsed = Integer.MAX_VALUE;
                        }

                        // Calculate the number of KB read.
                        try {
                            long read = Long.valueOf(split[22]) / 1024;

                            // Clamps the KB total at Integer.MAX_VALUE instead of letting it
                            // overflow. Example: a field of 2048000 adds 2000 KB. A non-numeric
                            // field resets the read total to 0, which drops the earlier entries'
                            // contributions.
                            if (ioRead < (Integer.MAX_VALUE - read)) {
                                ioRead += read;
                            } else {
                                ioRead = Integer.MAX_VALUE;
                            }
                        } catch (NumberFormatException e) {
                            ioRead = 0;
                        }

                        // Add the number written.
                        try {
                            // Added as read, without the division by 1024 that is applied to
                            // reads.
                            ioWrite += Integer.valueOf(split[23]);
                        } catch (NumberFormatException e) {
                            ioWrite = Integer.MAX_VALUE;
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Removing by key shifts later entries down one index, so decrementing i makes
                    // the loop revisit the same index, which now holds the next entry. Other I/O
                    // errors keep the entry.
                    entriesByUid.remove(entry.getUid());
                    --i;
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        lastTotalCpu = totalCpu;

        Context context = TrepnService.getContext();

        String packageName;
        if (context == null) {
            packageName = "";
        } else {
            packageName = context.getPackageName();
        }
        // Network counters are read only on HONEYCOMB_MR1 or later, and only when processName
        // differs from this app's package name (or from the empty name when there is no context).
        // Otherwise all byte fields stay 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && !processName.equalsIgnoreCase(packageName)) {
            long uidSnd = getTxBytes(uid);
            long uidRcv = getRxBytes(uid);

            // The first reading will result in a huge spike since it is not the diff of
            // delta but total received amount. So set it to zero.
            if (firstSample) {
                wifiSndBytes = 0;
                wifiRcvBytes = 0;
                sndBytes = 0;
                rcvBytes = 0;
                firstSample = false;
            } else {
                // The delta since the previous sample goes entirely to Wi-Fi or entirely to
                // mobile, depending only on whether Wi-Fi is connected at this moment.
                long newSnd = uidSnd - lastSndBytes;
                long newRcv = uidRcv - lastRcvBytes;

                if (TrepnUtils.isWifiConnected()) {
                    wifiSndBytes = newSnd;
                    wifiRcvBytes = newRcv;
                    sndBytes = 0;
                    rcvBytes = 0;
                } else {
                    wifiSndBytes = 0;
                    wifiRcvBytes = 0;
                    sndBytes = newSnd;
                    rcvBytes = newRcv;
                }
            }

            // Stored on the first sample as well, so the second sample already yields a proper
            // delta.
            lastSndBytes = uidSnd;
            lastRcvBytes = uidRcv;
        }

        long time = System.currentTimeMillis() - SensorMonitor.getInstance().getStartTime();
        UsageSample sample = new UsageSample(time, cpuLoad, powerUsed, ioRead,
                ioWrite, sndBytes, rcvBytes, wifiSndBytes, wifiRcvBytes);

        // Example of the hold-back: A is empty, then B is empty and isSameAs A, so nothing is
        // added and lastSample becomes B. C is non-empty, so B and then C are added and hasSent is
        // set; from then on every sample is added directly. A first sample passes only if it is
        // non-empty, since lastSample is still null.
        if (hasSent) {
            addSample(sample);
        } else {
            if ((lastSample != null && !sample.isSameAs(lastSample)) || !sample.isEmpty()) {

                if (lastSample != null && !hasSent) {
                    addSample(lastSample);
                }

                addSample(sample);
                hasSent = true;
            }

            lastSample = sample;
        }
    }

    /**
     * An existing key is left untouched, so a repeated id keeps its tick history and is not read
     * twice per sample.
     */
    public void addEntry(int uid) {
        synchronized (entriesByUid) {
            UidEntry entry = (UidEntry) entriesByUid.get(uid);

            if (entry == null) {
                entriesByUid.put(uid, new UidEntry(this, uid));
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isPerProcess() {
        return true;
    }

    /**
     * True once every pid entry has gone (their stat files vanished).
     */
    public boolean isInvalid() {
        synchronized (entriesByUid) {
            return entriesByUid.size() == 0;
        }
    }

    public AppStats getDescriptor() {
        return descriptor;
    }

    public boolean isProcess() {
        // A null processName counts as a process; otherwise only the exact string "process" does.
        return processName == null ? true : processName.equals("process");
    }
}
