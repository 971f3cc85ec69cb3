/*
 * Checks an Integer preference against limits chosen first by display mode and then by key. Keys
 * are matched against string resources, and bounds come from integer resources, both read through
 * the stored Context. A rejected value is always logged with its key. The branch then either
 * returns false or throws an InvalidParameterException or InvalidSensorException. An accepted
 * value, or a display mode outside the three handled here, ends at the final true.
 */
package com.sysalix.trepn.preferences;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.exception.InvalidParameterException;
import com.sysalix.trepn.error.exception.InvalidSensorException;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.DisplayMode;

public class IntegerPreferenceValidator extends PreferenceValidator {

    public IntegerPreferenceValidator(Context context, String key, Integer value) {
        super(context, key, value);
    }

    /**
     * The constructor only accepts an Integer, so this cast holds for every instance built through
     * it.
     */
    public Integer getIntegerValue() {
        return (Integer) super.getValue();
    }

    @Override
    public boolean validate(DisplayMode displayMode) throws InvalidParameterException, InvalidSensorException {
        // In GENERAL mode an unmatched key is itself an error. Every key must equal one of the
        // five names below, or the method throws.
        if (displayMode == DisplayMode.GENERAL) {
            if (getKey().equals(getContext().getString(R.string.preferences_saved_general_baselining_interval))) {
                // Both bounds are inclusive. A value equal to the minimum or the maximum resource
                // passes; only a value strictly outside them throws, passing 4 with
                // FAIL_INVALID_PARAMETER.
                if (getIntegerValue() > getContext().getResources().getInteger(
                        R.integer.preferences_general_max_baselining_interval)
                        || getIntegerValue() < getContext().getResources().getInteger(
                                R.integer.preferences_general_min_baselining_interval)) {
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                            + getKey() + ": " + getIntegerValue());
                    throw new InvalidParameterException(ErrorCode.FAIL_INVALID_PARAMETER, 4);
                }
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_general_profiling_interval))) {
                // Values at or above the minimum never reach the inner check. Below it, the result
                // depends on the sensor level read from the AppPreferences singleton at call time,
                // so the same value can pass or throw as the general settings change.
                if (getIntegerValue() < getContext().getResources().getInteger(
                        R.integer.preferences_general_min_profiling_interval)) {
                    // Below the minimum, only values of at least 1 are accepted, and only in mode 4 or higher.
                    if ((getIntegerValue() < 1)
                            || (AppPreferences.getInstance().getGeneralSettings().getSensorLevel() < 4)) {
                        TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                                + getKey() + ": " + getIntegerValue());
                        throw new InvalidParameterException(ErrorCode.FAIL_INVALID_PARAMETER, 11);
                    }
                }
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_general_averaging_interval))) {
                // A too-small averaging interval is reported by returning false rather than
                // throwing, and no upper bound is applied.
                if (getIntegerValue() < getContext().getResources().getInteger(
                        R.integer.preferences_general_min_averaging_interval)) {
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                            + getKey() + ": " + getIntegerValue());
                    return false;
                }
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_general_overlay_transparency))) {
                // Accepts 0 through the maximum transparency resource, inclusive. A negative
                // value, or one above the maximum, throws.
                if (getIntegerValue() < 0 || getIntegerValue() > getContext().getResources().getInteger(
                        R.integer.preferences_general_max_transparency)) {
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                            + getKey() + ": " + getIntegerValue());
                    throw new InvalidParameterException(ErrorCode.FAIL_INVALID_PARAMETER, 10);
                }
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_general_overlay_stats_interval))) {
                // Only a lower bound applies here, and a value below it returns false.
                if (getIntegerValue() < getContext().getResources().getInteger(
                        R.integer.preferences_general_min_overlay_stats_interval)) {
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                            + getKey() + ": " + getIntegerValue());
                    return false;
                }
            } else {
                // Throws with the same arguments as the transparency branch, so the exception
                // alone does not show which of the two cases occurred.
                TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                        + getKey() + ": " + getIntegerValue());
                throw new InvalidParameterException(ErrorCode.FAIL_INVALID_PARAMETER, 10);
            }
        } else if (displayMode == DisplayMode.DATA_POINTS) {
            // The key is not consulted in DATA_POINTS mode, and only the exact value -1 is
            // rejected. For example, -2 and 0 both pass. The rejected value is handed to
            // InvalidSensorException.
            if (getIntegerValue() == -1) {
                TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                        + getKey() + ": " + getIntegerValue());
                throw new InvalidSensorException(ErrorCode.FAIL_INVALID_SENSOR_ID, getIntegerValue());
            }
        } else if (displayMode == DisplayMode.OVERLAYS) {
            // OVERLAYS mode never throws; every failure, including an unmatched key, returns
            // false. The two data point keys and the three colour keys accept any integer.
            if (getKey().equals(getContext().getString(R.string.preferences_saved_overlay_first_data_point))
                    || getKey().equals(
                            getContext().getString(R.string.preferences_saved_overlay_second_data_point))) {
                // Data point ids are not validated here
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_overlay_first_data_point_color))
                    || getKey().equals(
                            getContext().getString(R.string.preferences_saved_overlay_second_data_point_color))
                    || getKey().equals(
                            getContext().getString(R.string.preferences_saved_overlay_value_color))) {
                // No validation done here
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_overlay_location_x))
                    || getKey().equals(
                            getContext().getString(R.string.preferences_saved_overlay_location_y))) {
                // The lowest value allowed for a location is -1. For example, -1 passes and -2
                // returns false. No upper limit is checked.
                if (getIntegerValue() < -1) {
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                            + getKey() + ": " + getIntegerValue());
                    return false;
                }
            } else if (getKey().equals(
                    getContext().getString(R.string.preferences_saved_overlay_quadrant))) {
                // The quadrant must lie from 0 through the maximum quadrant resource, inclusive.
                if (getIntegerValue() < 0
                        || getIntegerValue() > getContext().getResources().getInteger(
                                R.integer.preferences_overlay_max_quadrant)) {
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                            + getKey() + ": " + getIntegerValue());
                    return false;
                }
            } else {
                // An unmatched overlay key returns false, whereas an unmatched key in GENERAL mode
                // throws.
                TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                        + getKey() + ": " + getIntegerValue());
                return false;
            }
        }
        // Also reached when the display mode is none of the three above, including null, because
        // each mode is compared with ==.
        return true;
    }

    @Override
    public Object getValue() {
        // Returns the stored object typed as Integer, so callers of the base getValue get the same
        // value.
        return getIntegerValue();
    }

    @Override
    public boolean isInteger() {
        return true;
    }
}
