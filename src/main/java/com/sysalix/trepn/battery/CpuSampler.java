/*
 * Samples per-core processor metrics from text counter files, with sample() choosing the reader by
 * metric type: load from cumulative busy and total tick columns, an interrupt total from one
 * column per line, and a time-weighted average frequency from per-frequency residency counters.
 * Each reader keeps its previous reading in instance fields (previousTotal and previousBusy,
 * previousTimeInState, baseline), so values are differences between consecutive calls and one
 * instance must be sampled repeatedly against the same source. Read and parse failures are
 * swallowed and leave either zero or an earlier value.
 */
package com.sysalix.trepn.battery;

import android.util.SparseIntArray;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class CpuSampler extends AbstractSensor {
    /**
     * -1 means no interrupt baseline has been captured yet; readInterrupts sets it from the first
     * positive total.
     */
    private int baseline = -1;
    /**
     * -1 by default, -2 to aggregate every cpu line in computeCpuLoad; readInterrupts also uses it
     * as the number of count columns to skip.
     */
    private int cpuIndex;
    private final int fieldCount;
    private int fieldIndex;
    /**
     * Zero-based column positions counted after the leading label token; together with iowaitIndex
     * these are left out of busy time when fieldIndex is 9.
     */
    private final int idleIndex;
    private final int iowaitIndex;
    /**
     * Last accepted load percentage, returned again when the total tick count has not moved
     * between reads.
     */
    private int lastLoad;
    /**
     * Holds busy ticks for load deltas, but readInterrupts reuses it to keep the latest interrupt
     * total.
     */
    private long previousBusy;
    /**
     * Frequency-to-time snapshot from the previous readCpuFrequencyStats call; null means the next
     * call only records a snapshot.
     */
    private SparseIntArray previousTimeInState;
    private long previousTotal;

    /**
     * Leaves cpuIndex at -1 and fieldIndex at 0 and reads no maximum frequency.
     */
    public CpuSampler(int id, MetricType metricType, String name, String label, String source) {
        super(id, metricType, name, label, source);
        this.fieldCount = 9;
        this.idleIndex = 3;
        this.iowaitIndex = 4;
        this.cpuIndex = -1;
    }

    public CpuSampler(int id, MetricType metricType, String name, String label, String source, int cpuIndex, int fieldIndex, String maxFrequencyPath) {
        this(id, metricType, name, label, source, cpuIndex, fieldIndex, maxFrequencyPath, false);
    }

    /**
     * fieldIndex picks a single busy column, or 9 to sum all non-idle columns; CPU_FREQUENCY
     * sensors read the maximum frequency file once here.
     */
    public CpuSampler(int id, MetricType metricType, String name, String label, String source, int cpuIndex, int fieldIndex, String maxFrequencyPath, boolean flag) {
        super(id, metricType, name, label, source, flag);
        this.fieldCount = 9;
        this.idleIndex = 3;
        this.iowaitIndex = 4;
        this.cpuIndex = -1;
        this.cpuIndex = cpuIndex;
        this.fieldIndex = fieldIndex;
        this.previousBusy = 0;
        this.previousTotal = 0;
        if (metricType == MetricType.CPU_FREQUENCY) {
            readMaxFrequency(maxFrequencyPath);
        }
    }

    /**
     * Reports availability without checking the source file.
     */
    @Override // com.sysalix.trepn.battery.AbstractSensor
    public boolean isAvailable() {
        return true;
    }

    /**
     * Raises the metric type's initial maximum to the first-line integer when it exceeds the
     * default maximum; an empty path, missing file or non-numeric line leaves it unchanged.
     */
    private void readMaxFrequency(String path) {
        if (!TrepnUtils.isNullOrEmpty(path)) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(path, "r");
                int maxFrequency = Integer.valueOf(randomAccessFile.readLine()).intValue();
                if (maxFrequency > getType().getDefaultMax()) {
                    getType().setInitialMax(maxFrequency);
                }
            } catch (NumberFormatException e) {
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    @Override // com.sysalix.trepn.battery.AbstractSensor
    public void sample() {
        // CPU_FREQUENCY uses the time_in_state average only when the active profile asks for
        // average frequency; otherwise it, like any unlisted type, falls back to the superclass.
        switch (getType()) {
            case CPU_LOAD:
                updateLoad();
                return;
            case CPU_FREQUENCY:
                if (ProfilingManager.getInstance().getProfileData().isAverageFrequency()) {
                    readCpuFrequencyStats();
                    return;
                } else {
                    super.sample();
                    return;
                }
            case INTERRUPTS:
                readInterrupts();
                return;
            default:
                super.sample();
                return;
        }
    }

    private void updateLoad() {
        int computeCpuLoad = computeCpuLoad();
        // A result outside 0 to 100 is dropped, keeping both the published value and lastLoad from
        // the previous sample.
        if (computeCpuLoad >= 0 && computeCpuLoad <= 100) {
            this.lastLoad = computeCpuLoad;
            setValue(computeCpuLoad);
        }
    }

    /**
     * An offline core returns 0 without touching the stored counters. Otherwise every column of
     * matching lines adds to total and the chosen columns to busy, and the change since the last
     * call becomes a percentage: previous 1000 total and 400 busy, now 1200 and 500, gives (500 -
     * 400) / (1200 - 1000) * 100 = 50.
     */
    public int computeCpuLoad() {
        // A cpu index of -2 takes every line that mentions "cpu".
        if (this.cpuIndex == -2 || TrepnUtils.isCpuCoreOnline(this.cpuIndex)) {
            BufferedReader bufferedReader = null;
            int load = 0;
            try {
                bufferedReader = new BufferedReader(new FileReader(getPath()));
                // The first line is skipped and never matched, even when cpuIndex is -2.
                bufferedReader.readLine();
                long busy = 0;
                long total = 0;
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        // On the first call the previous counters are 0, so the result covers
                        // everything counted before that read.
                        if (total - this.previousTotal > 0) {
                            load = (int) ((double) (busy - this.previousBusy) / (total - this.previousTotal) * 100.0d);
                        }
                        // No new ticks, so the previous load is repeated and the stored counters
                        // stay as they were.
                        if (total == this.previousTotal) {
                            load = this.lastLoad;
                            return load;
                        }
                        this.previousTotal = total;
                        this.previousBusy = busy;
                        return load;
                    } else if (readLine.startsWith("cpu" + this.cpuIndex + " ") || (this.cpuIndex == -2 && readLine.contains("cpu"))) {
                        StringTokenizer stringTokenizer = new StringTokenizer(readLine);
                        stringTokenizer.nextToken();
                        int column = 0;
                        while (stringTokenizer.hasMoreTokens()) {
                            String nextToken = stringTokenizer.nextToken();
                            total += (long) Integer.parseInt(nextToken);
                            // Field index 9 counts every column except idle and iowait as busy time.
                            if (this.fieldIndex == 9 && column != this.idleIndex && column != this.iowaitIndex) {
                                busy += (long) Integer.parseInt(nextToken);
                            } else if (column == this.fieldIndex) {
                                busy = (long) Integer.parseInt(nextToken);
                            }
                            column++;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Reached only after a read error, giving 0 with the previous counters untouched.
            return load;
        } else {
            return 0;
        }
    }

    /**
     * The label token is skipped, then cpuIndex more tokens, so cpuIndex 1 adds the third token of
     * each line after the first.
     */
    public void readInterrupts() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(getPath()));
            bufferedReader.readLine();
            int total = 0;
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                StringTokenizer stringTokenizer = new StringTokenizer(readLine);
                // Lines with too few tokens are skipped one by one.
                try {
                    stringTokenizer.nextToken();
                    for (int column = 0; column < this.cpuIndex; column++) {
                        stringTokenizer.nextToken();
                    }
                    total += Integer.parseInt(stringTokenizer.nextToken());
                } catch (NoSuchElementException e) {
                }
            }
            // Stored only once the whole file parsed; a non-numeric token aborts the read and the
            // previous total is reported again.
            this.previousBusy = total;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        int count = (int) this.previousBusy;
        // A first positive total of 5000 becomes the baseline and reports 0; a later total of 5300
        // reports 300.
        if (this.baseline < 0 && count > 0) {
            this.baseline = count;
        }
        setValue(count - this.baseline);
    }

    /**
     * Reads one frequency and its cumulative residency time per line and reports the average
     * frequency over the interval since the previous call.
     */
    public void readCpuFrequencyStats() {
        File file = new File(String.format("/sys/devices/system/cpu/cpu%d/cpufreq/stats/time_in_state", Integer.valueOf(getCpuIndex())));
        // Dropping the snapshot makes the next successful read start over by only recording.
        if (!file.exists()) {
            this.previousTimeInState = null;
            setValue(0);
            return;
        }
        SparseIntArray timeInState = new SparseIntArray();
        SparseIntArray timeDeltas = new SparseIntArray();
        int totalDelta = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                StringTokenizer stringTokenizer = new StringTokenizer(readLine);
                int frequency = Integer.parseInt(stringTokenizer.nextToken());
                int time = Integer.parseInt(stringTokenizer.nextToken());
                // Frequencies missing from the previous snapshot, or with no positive time gain,
                // add nothing to the average.
                if (this.previousTimeInState != null && this.previousTimeInState.indexOfKey(frequency) >= 0) {
                    int delta = time - this.previousTimeInState.get(frequency);
                    if (delta > 0) {
                        timeDeltas.put(frequency, delta);
                        totalDelta += delta;
                    }
                }
                timeInState.put(frequency, time);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        // The first read only stores the snapshot and sets no value; a parse error mid-file still
        // stores the partial snapshot.
        if (this.previousTimeInState == null) {
            this.previousTimeInState = timeInState;
        } else {
            this.previousTimeInState = timeInState;
            // Average frequency, weighted by the time spent in each state since the last sample.
            double average = 0.0d;
            // For example, 10 units at 300000 and 30 at 600000 give 300000*10/40 + 600000*30/40 =
            // 525000; with no time gained anywhere the value is 0.
            if (totalDelta > 0) {
                for (int i = 0; i < timeDeltas.size(); i++) {
                    average += (double) timeDeltas.keyAt(i) * timeDeltas.valueAt(i) / totalDelta;
                }
            }
            setValue((int) average);
        }
    }

    public int getCpuIndex() {
        return this.cpuIndex;
    }
}
