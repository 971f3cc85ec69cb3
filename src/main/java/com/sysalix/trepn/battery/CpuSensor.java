/*
 * Turns per-core kernel counters into sensor values. For CPU_LOAD it derives a busy percentage
 * from the stat-format file at getFilePath(). For INTERRUPTS it sums one core's column of an
 * interrupt table, and every other type falls back to the base sample(). The load path keeps the
 * previous busy and total counters and the previous per-frequency residency times between calls,
 * so each result is a change since the last sample. That load is then scaled by the core's
 * time-weighted average frequency over its maximum frequency, both read from cpufreq sysfs files.
 */
package com.sysalix.trepn.battery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import com.sysalix.trepn.data.model.MetricType;

public class CpuSensor extends AbstractSensor {

    /**
     * Maps each frequency to its cumulative residency time from the last time_in_state read; each
     * load sample diffs against it and then replaces it.
     */
    private HashMap previousTimeInState = new HashMap();
    /**
     * Busy counter from the last load sample; the interrupt path reuses it to hold the last
     * successfully read interrupt total.
     */
    private long prevBusy;
    private long prevTotal;
    private int cpuIndex;
    /**
     * Selects which stat column counts as busy: 9 means every column except idle and iowait, and
     * any other value picks that single column, counted from 0 after the label.
     */
    private int statColumn;
    private int baseline = -1;

    public CpuSensor(int id, MetricType metricType, String name) {
        super(id, metricType, name);
    }

    public CpuSensor(int id, MetricType metricType, String name, String description, String path) {
        super(id, metricType, name, description, path);
    }

    public CpuSensor(int id, MetricType metricType, String name, String valueTitle, String nativeUnits, int cpuIndex, int statColumn) {
        super(id, metricType, name, valueTitle, nativeUnits);
        this.cpuIndex = cpuIndex;
        this.statColumn = statColumn;
        this.prevBusy = 0;
        this.prevTotal = 0;
    }

    /**
     * Reads the core's stat counters, turns the change since the last call into a percentage and
     * scales it by frequency; read failures leave the value at 0 or unscaled instead of throwing.
     */
    private void computeCpuLoad() {
        long busy;
        long total;
        int value;
        String statFile;
        InputStreamReader input = null;
        BufferedReader in = null;
        String readLine;

        value = 0;

        try {
            statFile = getFilePath();
            input = new FileReader(statFile);
            in = new BufferedReader(input);
            StringTokenizer tokenizer;
            in.readLine();
            // The first line is skipped, then the per-core lines are read up to the one labelled
            // "cpu<cpuIndex>", as an offline core has no line.
            String label = "cpu" + cpuIndex + " ";
            // The trailing space in the label keeps cpu1 from matching a cpu10 line.
            readLine = in.readLine();
            while (readLine != null && readLine.startsWith("cpu") && !readLine.startsWith(label)) {
                readLine = in.readLine();
            }

            // If no line matches, the loop above stops at the first line not starting with cpu or
            // at end of file, the stored counters stay unchanged and the load remains 0.
            if (readLine != null && readLine.startsWith(label)) {
                tokenizer = new StringTokenizer(readLine);
                tokenizer.nextToken();
                busy = 0;
                total = 0;
                int column = 0;
                while (tokenizer.hasMoreTokens()) {
                    String tmpToken = tokenizer.nextToken();
                    int token = Integer.parseInt(tmpToken);

                    // Capture the total amount of processor time
                    total += token;

                    // Example for statColumn 9: "cpu0 100 0 50 800 50 0 0" gives total 1000 and
                    // busy 150, from columns 0, 1, 2, 5 and 6.
                    if (statColumn == 9) {
                        // Every column except 3 (idle) and 4 (iowait) counts as busy
                        if (column == 3 || column == 4){
                            // Not counted as busy
                        } else {
                            busy = busy + token;
                        }

                    } else {
                        // Only the selected column counts as busy
                        if (column == statColumn) {
                            busy = token;
                        }
                    }
                    column++;
                }
                // Without elapsed time the load is reported as 0
                if ((total - prevTotal) > 0) {
                    // Example: with the previous sample at total 900 and busy 100, the line above
                    // gives (150 - 100) / (1000 - 900) * 100 = 50.
                    value = (int) ((busy - prevBusy) / (double)(total - prevTotal) * 100);
                } else {
                    value = 0;
                }
                // Stored after the percentage is taken, so the next call measures only the
                // interval since this one.
                prevTotal = total;
                prevBusy = busy;
            }

        } catch (FileNotFoundException fe) {
        } catch (IOException ie) {
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }

        // Read the maximum frequency of the given CPU
        int maxFreq = 0;
        try {
            in = new BufferedReader(new FileReader(String.format(
                    "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", cpuIndex)));
            maxFreq = Integer.parseInt(in.readLine());
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Scaling is skipped when the maximum frequency cannot be read or parsed, so the raw
        // percentage is recorded.
        if (maxFreq > 0) {
            // Read the distribution of time spent in the various frequencies
            HashMap timeInState = new HashMap();
            HashMap freqToWeightedTimeInState = new HashMap();
            int timeInStateTotal = 0;
            try {
                in = new BufferedReader(new FileReader(String.format(
                        "/sys/devices/system/cpu/cpu%d/cpufreq/stats/time_in_state", cpuIndex)));
                String timeString = null;
                while (((timeString = in.readLine()) != null)) {
                    StringTokenizer timeTokenizer = new StringTokenizer(timeString);
                    int freq = Integer.parseInt(timeTokenizer.nextToken());
                    int time = Integer.parseInt(timeTokenizer.nextToken());
                    // A frequency seen for the first time only seeds the stored map and adds no
                    // delta until the next call; on the first call the map is empty, so the factor
                    // below stays 0 and the recorded load is 0.
                    if (previousTimeInState != null && previousTimeInState.containsKey(freq)) {
                        int previousTime = (Integer) previousTimeInState.get(freq);
                        int deltaTime = time - previousTime;
                        freqToWeightedTimeInState.put(freq, deltaTime);
                        timeInStateTotal += deltaTime;
                    }
                    timeInState.put(freq, time);
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (NumberFormatException e) {
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
            }
            if (previousTimeInState == null) {
                previousTimeInState = timeInState;
                return;
            }
            // Time-weighted average frequency, used to scale the load
            // relative to the maximum frequency
            double avgSpeedFactor = 0;
            if (timeInStateTotal > 0) {
                Iterator timeInStateIterator = freqToWeightedTimeInState.entrySet().iterator();
                while (timeInStateIterator.hasNext()) {
                    Map.Entry thisState = (Map.Entry) timeInStateIterator.next();
                    int freq = (Integer) thisState.getKey();
                    int weightedTime = (Integer) thisState.getValue();
                    // Summing delta time times frequency over the total delta gives the mean
                    // frequency: 30 ticks at 1,000,000 and 10 at 2,000,000 give (30,000,000 +
                    // 20,000,000) / 40 = 1,250,000.
                    double weight = weightedTime * freq / ((double) timeInStateTotal);
                    avgSpeedFactor += weight;
                }
            }
            previousTimeInState = timeInState;
            // The cast applies to the product before the integer division: a load of 50 with an
            // average of 1,200,000 and a maximum of 2,400,000 becomes 60,000,000 / 2,400,000 = 25.
            value = (int) (value * avgSpeedFactor) / maxFreq;
            if (statColumn == 3) {
                // Column 3 measures idle time, so flip it into a load
                value = 100 - value;
            }
        }
        recordValue(value);
    }

    @Override
    public boolean isCumulative() {
        return true;
    }

    @Override
    public void sample() {
        switch (getSensorType()) {
            case CPU_LOAD:
                computeCpuLoad();
                break;
            case INTERRUPTS:
                readInterruptCount();
                break;
            default:
                super.sample();
        }
    }

    /**
     * Sums this core's count over every interrupt line after the header and records it relative to
     * the first positive total; on a read or parse failure it reuses the last good total.
     */
    public void readInterruptCount() {
        String statFile;
        InputStreamReader input = null;
        BufferedReader in = null;
        int total = 0;

        try {
            statFile = getFilePath();
            input = new FileReader(statFile);
            in = new BufferedReader(input);
            in.readLine(); // Do this to skip the header

            String readLine;
            long interrupts = 0;
            while ((readLine = in.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(readLine);

                // Each line holds an interrupt name followed by one count per CPU
                try {
                    tokenizer.nextToken(); // skip the name of the interrupt

                    // The tokens after the name are per-CPU counts in order, so cpuIndex of them
                    // are skipped; for "LOC: 10 20 30" with cpuIndex 1 the count taken is 20.
                    for (int core = 0; core < cpuIndex; core++) {
                        tokenizer.nextToken();
                    }
                    String intr = tokenizer.nextToken();
                    // A line with too few tokens is skipped by the catch below, but a non-numeric
                    // count ends the whole read through the outer NumberFormatException handler.
                    interrupts += Integer.parseInt(intr);
                } catch (NoSuchElementException e) {
                    // Error trying to get tokens
                }
            }
            total = (int) interrupts;
            // Saved so a later failed read reports this total again instead of 0.
            prevBusy = total;
        } catch (FileNotFoundException fe) {
            total = (int) prevBusy;
        } catch (IOException ie) {
            total = (int) prevBusy;
        } catch (NumberFormatException e) {
            total = (int) prevBusy;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
        if (baseline < 0 && total > 0) {
            // Remember the first positive total as the baseline
            baseline = total;
        }
        // Example: a baseline of 5000 and a current total of 5300 records 300.
        total = total - baseline;
        recordValue(total);
    }
}
