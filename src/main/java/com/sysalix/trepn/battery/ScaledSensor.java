/*
 * Publishes readings through SensorManager after scaling them first by a per-reading factor taken
 * from a queue of samples and then by a fixed multiplier. It also remembers the last published
 * reading. Factors enter through addSample in millionths and are consumed one per scaled reading.
 * The base id and paired sensor are only stored here.
 */
package com.sysalix.trepn.battery;

import java.util.LinkedList;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.RangedEvent;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.sensors.SensorResponse;

public class ScaledSensor extends Sensor {

    private int baseId;
    private float multiplier;
    private int lastValue;
    /**
     * Queue of Float factors already divided by 1,000,000; addSample(2,500,000) enqueues 2.5.
     */
    private LinkedList samples;
    private ScaledSensor pairedSensor;
    private float defaultValue;
    private int windowSize;

    public ScaledSensor(int id, int baseId, float multiplier,
                            MetricType sensorType, String name, float defaultValue,
                            int windowSize, boolean isTestOnly) {
            super(id, sensorType, name, isTestOnly);
            this.baseId = baseId;
            this.multiplier = multiplier;
            this.defaultValue = defaultValue;
            this.windowSize = windowSize;
            samples = new LinkedList();
        }

        /**
         * Uses its own id as the base id and a multiplier of 1.
         */
        public ScaledSensor(int id, MetricType sensorType, String name,
                float defaultValue, int windowSize, boolean isTestOnly) {
            this(id, id, 1.0f, sensorType, name, defaultValue, windowSize, isTestOnly);
        }

        public void addSample(float sample) {
            samples.add(sample / 1000000.0f);
        }

        @Override
        public float nextValue() {
            // The queue is drained only when windowSize is not -1; otherwise, or when it is empty,
            // defaultValue is returned.
            if (windowSize != -1 &&
                !samples.isEmpty()) {
                return (Float) samples.removeFirst();
            }
            return defaultValue;
        }

        public int getBaseId() {
            return baseId;
        }

        public void setLastValue(int lastValue) {
            this.lastValue = lastValue;
        }

        public int getLastValue() {
            return lastValue;
        }

        public void setPairedSensor(ScaledSensor pairedSensor) {
            this.pairedSensor = pairedSensor;
        }

        public ScaledSensor getPairedSensor() {
            return pairedSensor;
        }

        public void recordReading(long timestamp, int reading) {
            if (isScaled() || getSensorType() == MetricType.DELTA) {
                // The compound assignment truncates the float product back to int: a reading of 5
                // with a factor of 2.5 becomes 12.
                reading *= nextValue();
            }
            if (getSensorType() == MetricType.DELTA) {
                if (reading > 20000000) {
                    // Treat a very large delta as bogus and use the last value
                    reading = getLastValue();
                }
            }
            reading *= multiplier;
            // Stored after the multiplier is applied, so a later oversized DELTA reading falls
            // back to this published value.
            setLastValue(reading);
            SensorManager.getInstance().publish(
                    new SensorResponse(this,
                            new RangedEvent(timestamp, reading)));
        }

        @Override
        public boolean isAveraged() {
            return true;
        }

        @Override
        public int getWindowSize() {
            return windowSize;
        }
}
