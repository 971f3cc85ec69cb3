/*
 * Adds GPU metrics to the processor sampler: sample() reads load or frequency from the sensor's
 * path for the two GPU types and passes every other type to CpuSampler's dispatch. GPU readings
 * are taken fresh each call and keep no state between calls.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class GpuSampler extends CpuSampler {
    /**
     * When false, readGpuFrequency reports 0 without opening the file.
     */
    public boolean enabled = true;

    public GpuSampler(int id, MetricType metricType, String name, String label, String source) {
        super(id, metricType, name, label, source);
    }

    /**
     * Takes busy and total from the first two tokens of the first line and reports busy as a whole
     * percentage of total, so 250 of 1000 gives 25; a non-numeric token or a total of 0 gives 0.
     */
    private void readGpuLoad() {
        int load = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(getPath()));
            StringTokenizer stringTokenizer = new StringTokenizer(bufferedReader.readLine());
            String busyToken = stringTokenizer.nextToken();
            String totalToken = stringTokenizer.nextToken();
            int busy = 0;
            int total;
            try {
                busy = Integer.parseInt(busyToken);
                total = Integer.parseInt(totalToken);
            } catch (NumberFormatException e) {
                total = 0;
            }
            if (total > 0) {
                load = (busy * 100) / total;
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
        setValue(load);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override // com.sysalix.trepn.battery.CpuSampler
    public void sample() {
        if (getType() == MetricType.GPU_LOAD) {
            readGpuLoad();
        } else if (getType() == MetricType.GPU_FREQUENCY) {
            readGpuFrequency();
        } else {
            super.sample();
        }
    }

    @Override // com.sysalix.trepn.battery.AbstractSensor
    public boolean isGpuAvailable() {
        return true;
    }

    /**
     * Divides the first-line integer by 1000 with truncation, so 450000000 becomes 450000, then
     * applies the scale factor when scaling is on; a read or parse failure reports 0.
     */
    public void readGpuFrequency() {
        int frequency = 0;
        if (this.enabled) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(getPath(), "r");
                frequency = Integer.valueOf(randomAccessFile.readLine()).intValue() / 1000;
            } catch (NumberFormatException e) {
            } catch (IOException e) {
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (isScaled()) {
                frequency = (int) (frequency * getScaleFactor());
            }
        }
        setValue(frequency);
    }
}
