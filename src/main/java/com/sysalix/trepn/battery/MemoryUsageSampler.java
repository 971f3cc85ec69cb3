/*
 * Reports used memory as the first number in the sensor's file minus the second, and widens the
 * memory metric's initial maximum to the device total when that is larger.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class MemoryUsageSampler extends AbstractSensor {
    public MemoryUsageSampler(int id, MetricType metricType, String name, String label, String source) {
        super(id, metricType, name, label, source);
        int memTotal;
        // Only MEMORY_USAGE sensors adjust the maximum, and only upward.
        if (metricType == MetricType.MEMORY_USAGE && (memTotal = (int) TrepnUtils.getMemTotal()) > getType().getDefaultMax()) {
            getType().setInitialMax(memTotal);
        }
    }

    @Override // com.sysalix.trepn.battery.AbstractSensor
    public void sample() {
        BufferedReader bufferedReader = null;
        int used = 0;
        try {
            bufferedReader = new BufferedReader(new FileReader(getPath()));
            // Each of the first two lines is read as a label followed by a number, so 2000000 and
            // 500000 give 1500000; any read or parse failure reports 0.
            StringTokenizer firstLine = new StringTokenizer(bufferedReader.readLine());
            firstLine.nextToken();
            int total = Integer.valueOf(firstLine.nextToken()).intValue();
            StringTokenizer secondLine = new StringTokenizer(bufferedReader.readLine());
            secondLine.nextToken();
            used = total - Integer.valueOf(secondLine.nextToken()).intValue();
        } catch (NumberFormatException e) {
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        setValue(used);
    }
}
