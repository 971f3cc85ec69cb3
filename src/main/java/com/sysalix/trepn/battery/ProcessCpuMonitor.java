/*
 * Reports the CPU load percentage of each running process that belongs to one target uid. For
 * every matching pid, sample() reads that process's stat line and the first line of the system
 * stat file at statPath. It compares both against the pair cached for that pid on the previous
 * sample, and the ratio of the two deltas, times 100, is added as one value per process. The
 * lastProcTime and lastTotalTime fields are only scratch copies of the cached pair.
 */
package com.sysalix.trepn.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessCpuMonitor extends CpuSensor {

    private final Context context;
    private final ActivityManager activityManager;
    /**
     * Maps each pid to {procTime, totalTime} from that pid's previous sample, so each process of
     * the uid keeps its own baseline.
     */
    private final ConcurrentHashMap processCache = new ConcurrentHashMap();
    String statLine = "";
    final String statPath;
    int lastTotalTime;
    int lastProcTime;
    private int targetUid;
    private int cpuCount;

    public ProcessCpuMonitor(Context context, int id, MetricType metricType, String name,
                             int uid, String label, String statPath) {
        super(id, metricType, name);
        this.context = context;
        targetUid = uid;
        this.statPath = statPath;
        lastTotalTime = 0;
        lastProcTime = 0;
        cpuCount = TrepnUtils.countCpuCores();

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Sums every number after the row label on the first line of statPath. A missing or unreadable
     * file returns 0 or the partial sum. A non-numeric token throws NumberFormatException out of
     * the method.
     */
    private int computeCpuLoad() {
        int totalTime = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statPath));
            statLine = reader.readLine();
            StringTokenizer stringToken = new StringTokenizer(statLine);
            stringToken.nextToken(); // Skip the row label

            while (stringToken.hasMoreTokens()) {
                totalTime += Integer.valueOf(stringToken.nextToken());
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return totalTime; // Total CPU time
    }

    @Override
    public void sample() {
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Declared once for all processes and overwritten only when timeDiff is positive. A
        // process whose read fails, or whose times show no delta, therefore adds the value left
        // over from the previous process.
        double num = 0;

        for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {

            if (targetUid != processInfo.uid) {
                continue;
            }

            BufferedReader reader = null;
            try {

                String filename = String.format(context.getString(R.string.process_file_template), processInfo.pid);

                reader = new BufferedReader(new FileReader(filename));

                String line = reader.readLine();
                String[] split = TextUtils.split(line, "\\s+");

                // Make sure we at least have all of the fields we
                // expect to use.
                if (split.length > 24) {

                    // Sum of the 14th and 15th whitespace-separated fields of the stat line.
                    int procTime = Integer.valueOf(split[13]) + Integer.valueOf(split[14]);
                    int totalTime = computeCpuLoad();

                    int[] last = (int[]) processCache.get(processInfo.pid);
                    // With no cached pair both baselines are 0, so the first load for a pid is
                    // procTime over totalTime as read.
                    lastProcTime = last != null ? last[0] : 0;
                    lastTotalTime = last != null ? last[1] : 0;
                    int cpuTimeDiff = procTime - lastProcTime;
                    int timeDiff = totalTime - lastTotalTime;


                    // Guards the division. A failed total read returns 0, which makes timeDiff
                    // negative. Example: procTime 300 against 200 cached and totalTime 10500
                    // against 10000 give 100.0 * 100 / 500 = 20.
                    if (timeDiff > 0) {
                        //CPU load of this process
                        num = 100.0 * cpuTimeDiff / timeDiff;
                    }
                    // Keep track of the last times we read
                    lastTotalTime = totalTime;
                    lastProcTime = procTime;
                    processCache.put(processInfo.pid, new int[]{procTime, totalTime});
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Adds one value per matching pid, so a sample adds several values, or none if no
            // running process has the uid.
            addValue((int) num);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
