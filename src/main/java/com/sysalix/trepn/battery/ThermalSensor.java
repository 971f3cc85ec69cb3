/*
 * Produces a temperature in tenths of a degree. When polled, sample normalizes the zone reading
 * before the superclass sample runs. addValue converts to Fahrenheit when SensorManager asks for
 * it, and getSensorType reports FAHRENHEIT under the same test, so the shown type and the
 * published values change together.
 */
package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.sensors.SensorManager;

/**
 * A temperature in tenths of a degree Celsius, reported as Fahrenheit while SensorManager says
 * so. A thermal zone is polled: each sample reads its file. The battery temperature is not
 * polled; its value is set from the battery broadcast and reported on each sample.
 */
public class ThermalSensor extends ChangeTrackedSampler {

    /**
     * Non-zero when each sample reads the file.
     */
    private final int polled;

    /**
     * The core a CPU zone belongs to, -1 for other zones.
     */
    private final int cpuIndex;

    public ThermalSensor(int id, MetricType metricType, String name, boolean normalize,
                         boolean alwaysSample, int polled) {
        super(id, metricType, name, normalize, alwaysSample);
        // This constructor takes no file and no core, so cpuIndex is -1.
        this.polled = polled;
        this.cpuIndex = -1;
    }

    public ThermalSensor(int id, MetricType metricType, String name, String description,
                         String path, boolean hidden, int polled) {
        this(id, metricType, name, description, path, hidden, polled, -1);
    }

    public ThermalSensor(int id, MetricType metricType, String name, String description,
                         String path, boolean hidden, int polled, int cpuIndex) {
        super(id, metricType, name, description, path, hidden, true);
        this.polled = polled;
        this.cpuIndex = cpuIndex;
    }

    @Override
    public void sample() {
        // With no polling or no file, nothing is read here and only the superclass sample runs.
        if (polled != 0 && getFilePath() != null) {
            // Zone files hold millidegrees on most kernels and whole degrees on older ones.
            int reading = readValue();
            // Readings of magnitude 1000 or more are taken as millidegrees and divided by 100;
            // smaller ones are whole degrees and multiplied by 10. So 45000 and 45 both give 450,
            // which is 45.0 degrees, and a failed read gives 0.
            setValue(Math.abs(reading) >= 1000 ? reading / 100 : reading * 10);
        }
        super.sample();
    }

    @Override
    public MetricType getSensorType() {
        MetricType type = super.getSensorType();
        if (type == MetricType.CELSIUS && SensorManager.getInstance().isFahrenheit()) {
            return MetricType.FAHRENHEIT;
        }
        return type;
    }

    @Override
    public void addValue(int value) {
        // super.getSensorType is used because this class's override already returns FAHRENHEIT in
        // that mode, which would fail the CELSIUS test and skip the conversion. Integer division
        // truncates: -100 (-10.0 C) gives -180 + 320 = 140 (14.0 F).
        if (super.getSensorType() == MetricType.CELSIUS && SensorManager.getInstance().isFahrenheit()) {
            // Tenths of a degree: 250 (25.0 C) gives 770 (77.0 F).
            value = value * 9 / 5 + 320;
        }
        super.addValue(value);
    }
}
