/*
 * Counts the rows of a whitespace-separated table after its header line whose fifth field is a
 * positive number, and reports that count on each sample.
 */
package com.sysalix.trepn.battery;

import android.text.TextUtils;

import com.sysalix.trepn.data.model.MetricType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ProcessCountSampler extends AbstractSensor {
    public ProcessCountSampler(int id, MetricType metricType, String name, String label, String source) {
        super(id, metricType, name, label, source);
    }

    @Override // com.sysalix.trepn.battery.AbstractSensor
    public void sample() {
        BufferedReader bufferedReader = null;
        int count = 0;
        try {
            bufferedReader = new BufferedReader(new FileReader(getPath()));
            bufferedReader.readLine();
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                String[] split = TextUtils.split(readLine, "\\s+");
                // Rows with five or fewer fields are skipped; a read error reports the count
                // reached so far, or 0 if the file cannot be opened.
                if (split.length > 5 && Long.valueOf(split[4]).longValue() > 0) {
                    count++;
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
        setValue(count);
    }
}
