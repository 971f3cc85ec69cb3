/*
 * Wraps a Boolean preference value. Any key passes validation in any display mode, and the value
 * is read back by casting the stored Object to Boolean, which isBoolean reports.
 */
package com.sysalix.trepn.preferences;

import android.content.Context;

import com.sysalix.trepn.cpu.DisplayMode;

public class BooleanPreferenceValidator extends PreferenceValidator {

    public BooleanPreferenceValidator(Context context, String key, Boolean value) {
        super(context, key, value);
    }

    public Boolean getBooleanValue() {
        return (Boolean) super.getValue();
    }

    @Override
    public boolean validate(DisplayMode displayMode) {
        return true;
    }

    @Override
    public boolean isBoolean() {
        return true;
    }

    @Override
    public Object getValue() {
        return getBooleanValue();
    }

}
