package com.sysalix.trepn.battery;

import com.sysalix.trepn.data.model.MetricType;

/**
 * A sampler that reports its last value, on every sample when
 * {@code alwaysSample} is set, otherwise only after the value was changed.
 * <p>
 * Values set between two samples are not collected; only the last one is
 * reported.
 */
public class ChangeTrackedSampler extends AbstractSensor {

    /**
     * When true, every sample() records the value whether or not it changed.
     */
    protected final boolean alwaysSample;

    protected boolean dirty;

    protected int value;

    public ChangeTrackedSampler(int id, MetricType metricType, String name) {
        // This resolves to the normalize overload, so normalize is false and alwaysSample ends up
        // true.
        this(id, metricType, name, false);
    }

    public ChangeTrackedSampler(int id, MetricType metricType, String name,
                                String label, String description, boolean normalize,
                                boolean alwaysSample) {
        super(id, metricType, name, label, description, normalize);
        this.alwaysSample = alwaysSample;

        value = 0;
        // Starting dirty means the first sample records the initial 0 even without alwaysSample.
        dirty = true;
    }

    public ChangeTrackedSampler(int id, MetricType metricType, String name,
                                boolean normalize) {
        this(id, metricType, name, normalize, true);
    }

    public ChangeTrackedSampler(int id, MetricType metricType, String name,
                                boolean normalize, boolean alwaysSample) {
        super(id, metricType, name, normalize);
        this.alwaysSample = alwaysSample;

        value = 0;
        dirty = true;
    }

    @Override
    public void sample() {
        if (alwaysSample || dirty) {
            addValue(value);
            // Clearing after recording keeps an unchanged value from being repeated unless
            // alwaysSample is set.
            dirty = false;
        }
    }

    public void setValue(int value) {
        dirty |= value != this.value;
        this.value = value;
    }

    @Override
    public boolean supportsDelta() {
        return true;
    }

    @Override
    public boolean isAlwaysSample() {
        return alwaysSample;
    }
}
