package com.sysalix.trepn.preferences;

import android.content.Context;

import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.cpu.DisplayMode;

/**
 * Pairs a preference key and value with a Context. By default a value is required, cannot be null
 * and needs no restart. Subclasses override these.
 */
public abstract class PreferenceValidator {

    public PreferenceValidator(Context context, String key, Object value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    private final Context context;
    private final Object value;
    private final String key;

    /**
     * Validate the preference value. Returns false or throws an exception if the value is not valid.
     */
    public abstract boolean validate(DisplayMode displayMode) throws ErrorBase;

    public Context getContext() {
        return context;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Whether the preference value is an integer
     */
    public boolean isInteger() {
        return false;
    }

    /**
     * Whether the preference value is a boolean
     */
    public boolean isBoolean() {
        return false;
    }

    /**
     * Whether the preference value is a string
     */
    public boolean isString() {
        return false;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // Goes through getValue(), so subclass overrides apply. A null value throws
        // NullPointerException here.
        return this.getValue().toString();
    }
}
