/*
 * Estimates total power as the sum of display, CPU and GPU models driven by other sensors' latest
 * values. initialize() must run before sample(), because it looks those sensors up through
 * SensorManager by ids from the app resources. It also records those ids in sensorIds, which
 * getSensorIds() returns. Per-core frequency and load sensors come from consecutive ids starting
 * at the ids for core 0. sample() records a value only when neither the display estimate nor the
 * CPU estimate is -1, and a missing GPU estimate counts as zero.
 */
package com.sysalix.trepn.battery;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.utilities.TrepnUtils;

/**
 * A virtual sensor which estimates power from the display, CPU and GPU sensors.
 */
public class PowerSensor extends AbstractSensor {
    private Context context;
	private Sensor displaySensor;
    private Sensor[] cpuFrequencySensors;
    private Sensor[] cpuLoadSensors;

    private Sensor gpuFrequencySensor;
    private Sensor gpuLoadSensor;

    private int[] sensorIds;
    private int cpuCount;

    public PowerSensor(int id, MetricType metricType, String name, String nativeValue, Context context) {
        super(id, metricType, name, nativeValue, false);
        this.context = context;
    }

    @Override
    public void initialize() {
        this.cpuCount = TrepnUtils.countCpuCores();
        // Holds one brightness id, a frequency and a load id per core, then GPU frequency and GPU
        // load; with 4 cores that is 11 slots, filled in that order.
        this.sensorIds = new int[1 + 2 * cpuCount + 1 + 1];

        // Find brightness sensor
        int sensorIdIndex = 0;

        int brightnessSensorId = context.getResources().getInteger(R.integer.sensor_screen_brightness);
        displaySensor = SensorManager.getInstance().getSensor(brightnessSensorId);
        sensorIds[sensorIdIndex++] = brightnessSensorId;

        // Find all frequency sensors
        cpuFrequencySensors = new Sensor[cpuCount];
        int cpuStartFrequencyId = context.getResources().getInteger(R.integer.sensor_cpu_0_frequency);
        // Core i uses the core-0 frequency id plus i, so those resource ids must be consecutive.
        for (int i = 0; i < cpuFrequencySensors.length; i++) {
            Sensor frequencySensor = SensorManager.getInstance().getSensor(cpuStartFrequencyId);
            cpuFrequencySensors[i] = frequencySensor;
            sensorIds[sensorIdIndex++] = cpuStartFrequencyId;
            cpuStartFrequencyId++;
        }

        // Find all load sensors
        cpuLoadSensors = new Sensor[cpuCount];
        int cpuStartLoadId = context.getResources().getInteger(R.integer.sensor_cpu_0_load);
        for (int j = 0; j < cpuLoadSensors.length; j++) {
            Sensor loadSensor = SensorManager.getInstance().getSensor(cpuStartLoadId);
            cpuLoadSensors[j] = loadSensor;
            sensorIds[sensorIdIndex++] = cpuStartLoadId;
            cpuStartLoadId++;
        }

        // Find GPU sensors
        int gpuFreqId = context.getResources().getInteger(R.integer.sensor_gpu_frequency);
        gpuFrequencySensor = SensorManager.getInstance().getSensor(gpuFreqId);
        sensorIds[sensorIdIndex++] = gpuFreqId;

        int gpuLoadId = context.getResources().getInteger(R.integer.sensor_gpu_load);
        gpuLoadSensor = SensorManager.getInstance().getSensor(gpuLoadId);
        sensorIds[sensorIdIndex++] = gpuLoadId;
    }

    @Override
    public int[] getSensorIds() {
        return sensorIds;
    }

    @Override
    public MetricType getSensorType() {
        return MetricType.POWER;
    }

    @Override
    public void sample() {
        int displayPower = estimateDisplayPower();
        int cpuPower = -1;
        int gpuPower = -1;
        int currentPower = -1;

        if (displayPower != -1) {
            cpuPower = estimateCpuPower();
            if (cpuPower != -1) {
                gpuPower = estimateGpuPower();
                if (gpuPower == -1) {
                    // A missing GPU estimate counts as zero
                    gpuPower = 0;
                }

                // Compute total power
                currentPower = displayPower + cpuPower + gpuPower;
                recordValue(currentPower);
            }
        }
    }

    /**
     * Calculate the power being consumed by the display, linear in brightness.
     * Returns -1 when no brightness reading is available.
     */
    public int estimateDisplayPower() {
        int brightness = -1;
        int currentPower = -1;
        if (displaySensor != null && (brightness = displaySensor.getValue()) != -1) {
            // Example: a brightness of 100 gives 100 × 2.0632 × 1000 = 206,320.
            final double m = 2.0632;

            currentPower = (int) (brightness * m * 1000.0);
        }
        return currentPower;
    }

    /**
     * Compute the power usage of the CPUs from their frequencies and loads.
     */
    public int estimateCpuPower() {
        double currentPower = 0;

        // Each core adds its load fraction times a quadratic in its frequency; a reading of -1 is
        // treated as 0, so that core adds nothing.
        for (int i = 0; i < cpuCount; i++) {
            int frequency = cpuFrequencySensors[i].getValue();
            int load = cpuLoadSensors[i].getValue();

            if (frequency == -1) {
                frequency = 0;
            }
            if (load == -1) {
                load = 0;
            }

            final double k1 = 1.5e-4;
            final double k2 = 2e-10;

            // Example: a frequency of 1,000,000 gives 200 + 150 = 350; at load 50 the core adds
            // 175, which becomes 175,000 after the final scaling.
            double frequencyPower = k2 * frequency * frequency + k1 * frequency;
            double fractionOfTotal = load / 100.0;

            currentPower += fractionOfTotal * frequencyPower;
        }

        return (int) (currentPower * 1000.0);
    }

    /**
     * Compute the power usage of the GPU.
     */
    public int estimateGpuPower() {
        int currentPower = -1;

        // Returns -1 if either GPU sensor was not found, which sample() replaces with 0.
        if (gpuFrequencySensor != null && gpuLoadSensor != null) {
            int frequency = gpuFrequencySensor.getValue();

            final double k1 = 2.8127e-3;
            final double k2 = 1.5128e-8;

            double frequencyPower = k2 * frequency * frequency + k1 * frequency;
            double fractionOfTotal = gpuLoadSensor.getValue() / 100.0;

            // Example: a frequency of 400,000 gives about 2420.5 + 1125.1 = 3545.6, and at load 50
            // the result is about 1,772,780.
            currentPower = (int) (frequencyPower * fractionOfTotal * 1000.0);
        }

        return currentPower;
    }
}
