/*
 * A timestamped event wrapping an array of ProfileEntry values. Its display value is their count,
 * with a lone inactive entry counted as none, and it always reports itself as aggregated.
 */
package com.sysalix.trepn.data.model;

public class SampleArray extends TimedEvent {
    public final ProfileEntry[] samples;

    public SampleArray(long timestamp, ProfileEntry[] samples) {
        super(timestamp);
        this.samples = samples;
    }

    public ProfileEntry[] getSamples() {
        return this.samples;
    }

    /**
     * Lists each entry's priority followed by a space. Unlike getDisplayValue, this throws if
     * samples is null.
     */
    public String describe() {
        String result = "";
        ProfileEntry[] entries = this.getSamples();
        int count = entries.length;

        for (int index = 0; index < count; ++index) {
            ProfileEntry sample = entries[index];
            result = String.valueOf(result) + sample.getPriority() + " ";
        }

        return result;
    }

    /**
     * A null array gives 0; three entries give 3.
     */
    @Override
    public int getDisplayValue() {
        int length = 0;
        if (samples != null) {
            length = samples.length;
            // A single inactive entry counts as none
            if (length == 1 && samples[0] != null && !samples[0].isActive()) {
                length = 0;
            }
        }

        return length;
    }

    @Override
    public boolean isAggregated() {
        return true;
    }
}
