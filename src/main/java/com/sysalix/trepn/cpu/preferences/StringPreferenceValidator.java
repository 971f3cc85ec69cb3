/*
 * Checks that a string-valued preference holds one of its allowed values before it is accepted.
 * validate picks a rule by display mode and key. In GENERAL mode, three keys must match an entry
 * of their resource string array. In OVERLAYS mode, the overlay type must be a known overlay name
 * or one of two fixed resource strings. A match returns true, a miss is logged and thrown as an
 * error, and any other key passes unchecked, while getValue and getStringValue expose the base
 * validator's value as a String.
 */
package com.sysalix.trepn.cpu.preferences;

import android.content.Context;

import com.sysalix.trepn.R;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.control.error.ParameterError;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.DisplayMode;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.preferences.PreferenceValidator;

import java.util.List;

public class StringPreferenceValidator extends PreferenceValidator {

    public StringPreferenceValidator(Context context, String key, String value) {
        super(context, key, value);
    }

    @Override
    public boolean isString() {
        return true;
    }

    @Override
    public boolean validate(DisplayMode displayMode) throws ErrorBase {

        // Validate most of the general preferences
        if (displayMode == DisplayMode.GENERAL) {
            // Keys are compared with equals against their localized resource strings; once a key
            // matches, its block either returns or throws, so the later key checks never run for
            // that key.
            if (getKey().equals(getContext().getString(
                    R.string.preferences_saved_general_storage))) {
                String[] array = getContext().getResources().getStringArray(
                        R.array.storage_values);
                // Exact, case-sensitive match against each allowed value; a null value matches
                // nothing and is rejected, and an empty array rejects every value.
                for (String value : array) {
                    if (value.equals(getStringValue())) {
                        return true;
                    }
                }
                TrepnLog.logInfo(getContext().getString(
                        R.string.logcat_invalid_preference)
                        + getKey() + ": " + getStringValue());
                // Each rejected general key throws with its own second argument: 2 here, 3 for the
                // graph view key, 12 for temperature units.
                throw new ParameterError(ErrorCode.FAIL_INVALID_PARAMETER, 2);
            }

            if (getKey().equals(
                    getContext().getString(
                            R.string.preferences_saved_general_graph_view))) {
                String[] array = getContext().getResources().getStringArray(
                        R.array.graph_view_values);
                for (String value : array) {
                    if (value.equals(getStringValue())) {
                        return true;
                    }
                }
                TrepnLog.logInfo(getContext().getString(
                        R.string.logcat_invalid_preference)
                        + getKey() + ": " + getStringValue());
                throw new ParameterError(ErrorCode.FAIL_INVALID_PARAMETER, 3);
            }

            if (getKey().equals(getContext().getString(R.string.preferences_saved_general_temperature_units))) {
                String[] array = getContext().getResources().getStringArray(R.array.temperature_units_values);
                for (String value : array) {
                    if (value.equals(getStringValue())) {
                        return true;
                    }
                }
                TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference)
                   + getKey() + ": " + getStringValue());
                throw new ParameterError(ErrorCode.FAIL_INVALID_PARAMETER, 12);
            }
        } else if (displayMode == DisplayMode.OVERLAYS) {
            // Check that the overlay type is one of the known types
            if (getKey().equals(getContext().getString(R.string.preferences_saved_overlay_type))) {
                // The list is fetched from AppPreferences on each call, so the accepted overlay
                // names are whatever it reports at validation time.
                final List<String> overlays = AppPreferences.getInstance().getOverlayTypes(getContext());
                for (String overlay : overlays) {
                    if (overlay.equals(getStringValue())) {
                        // The overlay type is a valid choice

                        return true;
                    }
                }
                // Two more names from resources are accepted even when they are absent from the
                // overlay list.
                if (getStringValue().equals(getContext().getResources().getString(R.string.preferences_overlay_type_text)) ||
                    getStringValue().equals(getContext().getResources().getString(R.string.preferences_overlay_type_cpu_usage))) {
                    return true;
                } else {
                    // The overlay type is not a valid choice
                    TrepnLog.logInfo(getContext().getString(R.string.logcat_invalid_preference) + getKey() + ": " + getStringValue());
                    // Unlike the general keys, a bad overlay type throws a plain ErrorBase with
                    // its own error code instead of a ParameterError.
                    throw new ErrorBase(ErrorCode.FAIL_INVALID_OVERLAY_TYPE);
                }
            }
        }

        // Other display modes, and keys with no rule in the chosen mode, pass without inspection.
        return true;
    }

    @Override
    public Object getValue() {
        // Delegates to getStringValue, which reads super.getValue(); going to the base directly
        // avoids recursing back into this override.
        return getStringValue();
    }

    /**
     * Get the string form of this preference's value.
     * 
     * @return The preference value.
     */
    public String getStringValue() {
        // The cast relies on the base holding the String passed to the constructor; any other
        // stored type would fail with ClassCastException.
        return (String) super.getValue();
    }
}
