/*
 * Stores and restores the app's settings in Android SharedPreferences, using three kinds of store:
 * the default store for general settings, a named store for data points, and one store per overlay
 * named by its numeric id. XML preference documents, from resources or from files, are parsed by
 * PreferencesXml into validators keyed by preference name. loadPreferencesForTag checks those
 * validators against a DisplayMode and writes them into a cleared editor, filling general and
 * overlay keys the document omits from createPreference defaults. The multi-store loaders build
 * every editor first and call apply only at the end. The validated setters, createOverlay,
 * saveDataPointSensors and parsePreferencesXml refuse to write while a profiling session is
 * running.
 */
package com.sysalix.trepn.cpu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.control.error.OverlayException;
import com.sysalix.trepn.control.error.SensorException;
import com.sysalix.trepn.preferences.BooleanPreferenceValidator;
import com.sysalix.trepn.preferences.IntegerPreferenceValidator;
import com.sysalix.trepn.preferences.PreferenceValidator;
import com.sysalix.trepn.preferences.PreferencesXml;
import com.sysalix.trepn.cpu.preferences.StringPreferenceValidator;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.MetricCategory;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.notification.NotificationHelper;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.sensors.SensorRepository;
import com.sysalix.trepn.battery.BatteryVoltageSource;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A single-element enum, so the whole process shares one instance, reached as INSTANCE or through
 * getInstance. The cached context, the SensorListManager and the CpuManager live on that instance.
 * Nothing here resets these fields, so they last as long as the process.
 */
public enum AppPreferences {
    INSTANCE;

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    /**
     * Filled lazily by getContext from TrepnService. saveOverlayLocation, setOverlaysEnabled and
     * recordRecentlyProfiled open their stores through this context rather than through the
     * Context they are passed.
     */
    private Context context;
    /**
     * Read through the synchronized getGeneralSettings. Its support level selects which general
     * keys loadPreferencesForTag keeps and which default shouldShowDeltas returns. Its capability
     * checks decide which overlay types getOverlayTypes offers.
     */
    private final SensorListManager generalSettings = new SensorListManager();
    /**
     * Exposed only through the synchronized getCpuManager; no other method in this class reads it.
     */
    private final CpuManager cpuManager = new CpuManager();
    /**
     * Tag passed to TrepnLog for the debug messages logged when loadPreferencesForTag fails.
     */
    private static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Writes a validator under its own key. The DATA_POINTS branch of loadPreferencesForTag uses
     * this because data point entries have no fixed key list. GENERAL and OVERLAYS write under the
     * listed key instead, which can differ from the validator's key when the alternate spelling
     * was matched.
     */
    private void putPreference(PreferenceValidator serializable,
            SharedPreferences.Editor editor) {
        String str = serializable.getKey();
        writePreference(str, serializable, editor);
    }

    /**
     * Writes one value under the given key, choosing the typed put from the validator's flags in a
     * fixed order: isInteger, then isBoolean, then isString. The first flag that is set wins. The cast that follows
     * requires the validator to be of the matching subclass, or a ClassCastException is thrown. A
     * validator with none of the three flags, or a null one, writes nothing.
     */
    private void writePreference(String key,
            PreferenceValidator preference,
            SharedPreferences.Editor editor) {
        if (preference == null) {
            return;
        }
        if (preference.isInteger()) {
            editor.putInt(key,
                    ((IntegerPreferenceValidator)preference)
                            .getIntegerValue());
            return;
        }
        if (preference.isBoolean()) {
            editor.putBoolean(key,
                    ((BooleanPreferenceValidator)preference)
                            .getBooleanValue());
            return;
        }
        if (preference.isString()) {
            editor.putString(key, (((StringPreferenceValidator)
                    preference).getStringValue()));
        }
    }

    /**
     * Builds a default validator for one known key by comparing it with key strings from resources
     * in a fixed order; the first match wins. A null or unrecognised key yields null, which
     * writePreference then ignores, so such a key is simply left out of the store. Most defaults
     * are resource values. For temperature units, advanced mode, the per-application CPU average
     * flag and the help flags, the value already saved in the default store is used, with the
     * resource value only as fallback. The show-deltas default comes from shouldShowDeltas and so
     * depends on the support level.
     */
    private PreferenceValidator createPreference(
            Context context, String key) {
        PreferenceValidator preference = null;
        if (key == null) {
            preference = null;
        } else {
            // Every comparison calls context.getString, so the key strings come from the running
            // app's resources and a key only matches the exact resource string, with case
            // counting.
            if (key.equals(context.getString(
                    R.string.preferences_saved_general_help_dialogs))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_general_default_help_dialogs));
            } else if (key.equals(context.
                    getString(R.string.preferences_saved_general_storage))) {
                preference = new StringPreferenceValidator(context,
                        key,
                        context.getResources().getString(
                                R.string.preferences_storage_default));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_baselining_interval))) {
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getInteger(
                        R.integer.preferences_general_default_baselining_interval));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_graph_view))) {
                preference = new StringPreferenceValidator(context,
                        key, context.getResources().getString(
                        R.string.preferences_graph_view_default));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_show_deltas))) {
                // The only default here computed by a method rather than read from a single
                // resource. shouldShowDeltas reads the premier boolean when the support level is 2
                // and the plain one otherwise, so the same missing key can default differently on
                // different devices.
                preference = new BooleanPreferenceValidator(context,
                        key, getInstance().shouldShowDeltas(context));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_show_raw_current))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_general_default_show_raw_current));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_average_frequency))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_general_default_average_frequency));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_show_app_stats))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_general_default_show_app_stats));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_acquire_profiling_wakelock))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_general_default_acquire_profiling_wakelock));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_temperature_units))) {
                // Reads the value currently in the default store. Android's Editor carries out
                // clear before any put no matter the call order, so when loadPreferencesForTag
                // clears the default store and writes this validator, the user's existing units
                // survive a document that omits them.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                context);
                String units = sharedPreferences.getString(key,
                        context.getResources().getString(
                                R.string.preferences_temperature_units_default));
                preference = new StringPreferenceValidator(context,
                        key, units);
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_overlay_transparency))) {
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getInteger(
                        R.integer.preferences_general_default_transparency));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_first_run))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_first_run));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_disabled_data_points_performance_prompt))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_disabled_data_points_performance_prompt));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_disabled_lockout_prompt))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_disabled_lockout_prompt));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_general_overlay_stats_interval))) {
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getInteger(
                        R.integer.preferences_general_default_overlay_stats_interval));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_eula_accepted))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_eula_accepted));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_first_run))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_first_run));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_advanced_mode))) {
                // Same read-current-value pattern as the temperature units: if a loaded general
                // document lacks this key, the advanced mode already saved is written back instead
                // of the resource default.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                context);
                boolean value = sharedPreferences.getBoolean(
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_advanced_mode));
                preference = new BooleanPreferenceValidator(context,
                        key, value);
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_show_average_per_application_cpu_usage))) {
                // Keeps the stored per-application CPU average flag for the same reason.
                // setShowAveragePerAppCpu writes this flag and isShowAveragePerAppCpu reads it.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                context);
                boolean value = sharedPreferences.getBoolean(
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_show_average_per_application_cpu_usage));
                preference = new BooleanPreferenceValidator(context,
                        key, value);
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_help_all_dialogs_disabled))) {
                // The global help switch also takes its stored value, with its own resource
                // default as fallback.
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                context);
                boolean value = sharedPreferences.getBoolean(
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_help_all_dialogs_disabled));
                preference = new BooleanPreferenceValidator(context,
                        key, value);
            } else if ((key.equals(context.getString(
                    R.string.preferences_saved_help_advanced_mode_to_preset_mode))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_preset_cpu_frequency_overlay))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_preset_mobile_data_detective))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_preset_performance_graph))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_preset_cpu_usage_monitor))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_preset_cpu_load_overlay))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_preset_network_activity))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_graph_split_view))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_graph_merged_view)))) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                context);
                boolean value = sharedPreferences.getBoolean(
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_help_dialogs_enabled));
                preference = new BooleanPreferenceValidator(context,
                        key, value);
            } else if ((key.equals(context.getString(
                    R.string.preferences_saved_help_tuneupkit_start_profiling))) ||
                    (key.equals(context.getString(
                            R.string.preferences_saved_help_tuneupkit_settings_low_duration_warning)))) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                                context);
                boolean value = sharedPreferences.getBoolean(
                        key, context.getResources().getBoolean(
                        R.bool.preferences_default_help_dialogs_enabled));
                preference = new BooleanPreferenceValidator(context,
                        key, value);
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_title))) {
                // Overlay defaults begin here. These keys are looked up in the overlay key list,
                // and the values are written into whichever overlay store the caller's editor
                // belongs to.
                preference = new StringPreferenceValidator(context,
                        key, context.getResources().getString(
                        R.string.preferences_overlay_default_title));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_type))) {
                preference = new StringPreferenceValidator(context,
                        key, context.getResources().getString(
                        R.string.preferences_overlay_default_type));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_first_data_point))) {
                // -1 is the value createOverlay treats as no data point; with -1 it skips the
                // SensorManager lookup for this slot.
                preference = new IntegerPreferenceValidator(context,
                        key, -1);
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_first_data_point_color))) {
                // getColor returns the packed colour int from resources, stored as an ordinary int
                // preference.
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getColor(
                        R.color.preferences_overlay_default_first_data_point_color));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_second_data_point))) {
                preference = new IntegerPreferenceValidator(context,
                        key, -1);
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_second_data_point_color))) {
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getColor(
                        R.color.preferences_overlay_default_second_data_point_color));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_enabled))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_overlay_default_enabled));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_location_x))) {
                // Both coordinates share one resource default, so a new overlay starts with x
                // equal to y.
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getInteger(
                        R.integer.preferences_overlay_location_default));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_location_y))) {
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getInteger(
                        R.integer.preferences_overlay_location_default));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_quadrant))) {
                // The quadrant default is the same resource that saveOverlayLocation writes back
                // whenever a position is saved.
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getInteger(
                        R.integer.preferences_overlay_quadrant_default));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_show_value))) {
                preference = new BooleanPreferenceValidator(context,
                        key, context.getResources().getBoolean(
                        R.bool.preferences_overlay_default_show_value));
            } else if (key.equals(context.getString(
                    R.string.preferences_saved_overlay_value_color))) {
                preference = new IntegerPreferenceValidator(context,
                        key, context.getResources().getColor(
                        R.color.preferences_overlay_default_value_color));
            }
        }
        // Still null here when no branch matched.
        return preference;
    }

    /**
     * Maps three general keys (help dialogs, show deltas, show raw current) to their alternate key
     * strings from resources and returns every other key unchanged. loadPreferencesForTag looks up
     * both spellings, so a document written with either name is accepted, and the value is stored
     * under the primary key. Example: for the show-deltas key it returns the show-deltas alternate
     * string, and for the storage key it returns the storage key itself.
     */
    private String getAlternateKey(Context context,
                                   String key) {
        String alternateKey;
        if (key.equals(context.getString(
                R.string.preferences_saved_general_help_dialogs))) {
            alternateKey =
                    context.getString(R.string.preferences_saved_general_help_dialogs_alt);
            key = alternateKey;
        } else if (key.equals(context.getString(
                R.string.preferences_saved_general_show_deltas))) {
            alternateKey =
                    context.getString(R.string.preferences_saved_general_show_deltas_alt);
            key = alternateKey;
        } else if (key.equals(context.getString(
                R.string.preferences_saved_general_show_raw_current))) {
            alternateKey =
                    context.getString(R.string.preferences_saved_general_show_raw_current_alt);
            key = alternateKey;
        }
        return key;
    }

    /**
     * Calls loadPreferencesForTag with a null tag name and turns any ErrorBase, such as a failed
     * validation, into a null result. Callers therefore only check for null. The returned editor
     * has not been applied, so nothing reaches disk until the caller calls apply.
     */
    public SharedPreferences.Editor loadPreferences(Context context, SharedPreferences sharedPreferences, XmlPullParser parser, DisplayMode displayMode) {
        SharedPreferences.Editor editor;
        try {
            editor = loadPreferencesForTag(context, sharedPreferences, parser, displayMode, null);
        } catch (ErrorBase e) {
            editor = null;
        }
        return editor;
    }

    /**
     * Parses one preference group from the parser and returns an unapplied editor on the given
     * store, cleared and then filled with the result. It returns null for an unhandled mode, a
     * support level of 0 or outside 0 to 4, a null parse result, or a number, resource, XML or IO
     * failure. An entry whose validate returns false makes it throw ErrorBase with
     * FAIL_INVALID_PARAMETER instead, so callers see two failure paths. The tag name goes
     * unchanged to PreferencesXml.parsePreferences.
     */
    public SharedPreferences.Editor loadPreferencesForTag(Context context, SharedPreferences sharedPreferences, XmlPullParser parser, DisplayMode displayMode, String tagName) throws ErrorBase {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing first means the store holds exactly what this call writes once the editor is
        // applied. Any key not in the chosen list, or not in the data point document, is removed.
        editor.clear();
        try {
            // The raw map is keyed by preference name and holds PreferenceValidator values. That
            // is why each lookup below is cast and why the data point loop can cast values() to a
            // collection of validators.
            HashMap preferences = PreferencesXml.parsePreferences(context, parser, tagName);
            if (preferences == null) {
                return null;
            }
            switch (displayMode) {
                case GENERAL: {
                    String[] keys = null;
                    // The support level selects which general keys are kept. For example, level 2
                    // uses the premier key array and writes only those keys, dropping everything
                    // else in the default store. Level 0 loads nothing, and a level with no case
                    // here leaves keys null and also returns null.
                    switch (getGeneralSettings().getSupportLevel()) {
                        case 0:
                            return null;
                        case 1:
                            keys =
                                    context.getResources().getStringArray(
                                            R.array.preferences_saved_general_starter
                                    );
                            break;
                        case 2:
                            keys =
                                    context.getResources().getStringArray(
                                            R.array.preferences_saved_general_premier
                                    );
                            break;
                        case 3:
                            keys =
                                    context.getResources().getStringArray(
                                            R.array.preferences_saved_general_enterprise
                                    );
                            break;
                        case 4:
                            keys =
                                    context.getResources().getStringArray(
                                            R.array.preferences_saved_general_demo
                                    );
                            break;
                    }
                    if (keys == null) {
                        return null;
                    }
                    // For each allowed key, the alternate spelling is tried first and then the
                    // plain key, so when a document has both, the alternate's value wins. A key
                    // missing from the document gets its createPreference default.
                    for (String str : keys) {
                        PreferenceValidator preferenceValidator = (PreferenceValidator) preferences.get(getAlternateKey(context, str));
                        if (preferenceValidator == null) {
                            preferenceValidator = (PreferenceValidator) preferences.get(str);
                        }
                        if (preferenceValidator == null) {
                            writePreference(str, createPreference(context, str), editor);
                            continue;
                        }
                        // validate is given the current mode, so one validator class can accept a
                        // value in one group and reject it in another. A single invalid entry
                        // throws out of the loop, the half-filled editor is never returned, and
                        // the store is left as it was.
                        if (preferenceValidator.validate(displayMode)) {
                            writePreference(str, preferenceValidator, editor);
                            continue;
                        }
                        throw new ErrorBase(ErrorCode.FAIL_INVALID_PARAMETER);
                    }
                    break;
                }
                case DATA_POINTS: {
                    // Data points have no fixed key list: every parsed entry is validated and
                    // written under its own key, so the store ends up with exactly the document's
                    // entries. A document with no entries leaves the store empty after the clear.
                    for (PreferenceValidator preferenceValidator : (Collection<PreferenceValidator>) preferences.values()) {
                        if (!preferenceValidator.validate(displayMode)) {
                            throw new ErrorBase(ErrorCode.FAIL_INVALID_PARAMETER);
                        }
                        putPreference(preferenceValidator, editor);
                    }
                    break;
                }
                case OVERLAYS: {
                    // Overlay keys come from one fixed resource list that does not depend on the
                    // support level. Unlike the general branch, the plain key is tried before its
                    // alternate spelling.
                    String[] keys = context.getResources().getStringArray(R.array.preferences_saved_overlays);
                    if (keys == null) {
                        return null;
                    }
                    for (String str : keys) {
                        PreferenceValidator preferenceValidator = (PreferenceValidator) preferences.get(str);
                        if (preferenceValidator == null) {
                            preferenceValidator = (PreferenceValidator) preferences.get(getAlternateKey(context, str));
                        }
                        if (preferenceValidator == null) {
                            writePreference(str, createPreference(context, str), editor);
                            continue;
                        }
                        if (preferenceValidator.validate(displayMode)) {
                            writePreference(str, preferenceValidator, editor);
                            continue;
                        }
                        throw new ErrorBase(ErrorCode.FAIL_INVALID_PARAMETER);
                    }
                    break;
                }
                // Any other DisplayMode value produces no editor.
                default:
                    return null;
            }
        } catch (NumberFormatException e) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Received NumberFormatException from loadPreferences.",
                        new Object[0]);
            }
            return null;
        } catch (Resources.NotFoundException e) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Received NotFoundException from loadPreferences.",
                        new Object[0]);
            }
            return null;
        } catch (XmlPullParserException e) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Received XmlPullParserException from loadPreferences.",
                        new Object[0]);
            }
            return null;
        } catch (IOException e) {
            if (TrepnLog.isDebugLogging()) {
                TrepnLog.logDebugFormatted(TAG,
                        "Received IOException from loadPreferences.",
                        new Object[0]);
            }
            return null;
        }
        return editor;
    }

    /**
     * Feeds a compiled XML resource to parsePreferencesXml. An unknown resource id raises
     * NotFoundException from getXml, which becomes FAIL_FILE_DOES_NOT_EXIST. ErrorBase thrown
     * while parsing, such as OverlayException, passes on to the caller.
     */
    public ErrorCode loadPreferencesFromResource(Context context, int resourceId) throws ErrorBase {
        ErrorCode result;
        try {
            result =
                    parsePreferencesXml(context,
                            context.getResources().getXml(resourceId));
        } catch (Resources.NotFoundException e) {
            result = ErrorCode.FAIL_FILE_DOES_NOT_EXIST;
        }
        return result;
    }

    /**
     * Saves a screen position for one overlay in the store named by its decimal id; for example,
     * overlay 3 writes to the store named "3". Ids below 0 or above the overlay_last_id resource
     * return FAIL_INVALID_OVERLAY_ID. There is no profiling check, so positions can change during
     * a session.
     */
    public ErrorCode saveOverlayLocation(
            Context context, int overlayId, int x, int y) {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.UNKNOWN;
        } else if ((overlayId < 0) ||
                (overlayId > context.getResources().getInteger(R.integer.overlay_last_id))) {
            result = ErrorCode.FAIL_INVALID_OVERLAY_ID;
        } else {
            // The id is checked with the passed context's resources, but the store is opened
            // through getContext, so this relies on the cached context resolving.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_location_x), x);
            editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_location_y), y);
            // Every saved position also resets the quadrant to its resource default, so x and y
            // are not read against a quadrant saved earlier.
            editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_quadrant), context.getResources().getInteger(R.integer.preferences_overlay_quadrant_default));
            editor.apply();
            result = ErrorCode.SUCCESS;
        }
        return result;
    }

    /**
     * Gives an overlay slot a type, a title and up to two data points, each with a colour. An id
     * of -1 asks for the first free slot. Any other id must lie in 0 to overlay_last_id and differ
     * from the fps overlay id. The type must be one of getOverlayTypes, each data point must be -1
     * or a sensor known to SensorManager, and nothing is done while profiling. All six values go
     * to the slot's store in one editor.
     */
    public ErrorCode createOverlay(
            Context context, int overlayId, String type, String title,
            int firstDataPoint, int firstDataPointColor, int secondDataPoint, int secondDataPointColor) {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.UNKNOWN;
        } else if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
            result = ErrorCode.FAIL_INVALID_STATE;
        } else if ((overlayId == -1) || ((overlayId >= 0) && (overlayId <= context.getResources().getInteger(R.integer.overlay_last_id) && (overlayId != context.getResources().getInteger(R.integer.overlay_fps_id))))) {
            ArrayList overlayTypes = getOverlayTypes(context);
            // Set to 1 on any match. The loop keeps scanning after a match, which does not change
            // the result.
            int typeFound = 0;
            if (overlayTypes != null) {
                for (String str : (ArrayList<String>) overlayTypes) {
                    boolean matches = str.equals(type);
                    if (!matches) {
                        continue;
                    }
                    typeFound = 1;
                }
            }
            // A type outside the offered list is refused before any slot is searched or written,
            // so it cannot change which slot is free.
            if ((overlayTypes != null) && (typeFound == 0)) {
                result = ErrorCode.FAIL_INVALID_OVERLAY_TYPE;
            } else {
                if (overlayId == -1) {
                    // Pick the first overlay slot that has no type assigned yet.
                    for (int candidateId = context.getResources().getInteger(R.integer.overlay_first_id);
                            candidateId <= context.getResources().getInteger(R.integer.overlay_last_id); candidateId++) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences(Integer.valueOf(candidateId).toString(), Context.MODE_PRIVATE);
                        if (sharedPreferences == null) {
                            continue;
                        }
                        // A slot counts as free when its stored type equals the none type. An
                        // unset type reads as none through the default, so slots that were never
                        // written are free too.
                        String str = sharedPreferences.getString(context.getResources().getString(R.string.preferences_saved_overlay_type), context.getResources().getString(R.string.preferences_overlay_type_none));
                        if ((str == null) || (!str.equals(context.getResources().getString(R.string.preferences_overlay_type_none)))) {
                            continue;
                        }
                        overlayId = candidateId;
                        break;
                    }
                    // Still -1 after the search means every slot from overlay_first_id to
                    // overlay_last_id already holds a type other than none.
                    if (overlayId == -1) {
                        return ErrorCode.FAIL_NO_OVERLAYS_AVAILABLE;
                    }
                }
                // -1 for a data point means none and skips the sensor lookup. If a check here
                // fails, nothing is written, so a slot picked by the search above stays free for
                // the next call.
                if ((firstDataPoint != -1) &&
                        (SensorManager.getInstance().getSensor(firstDataPoint) == null)) {
                    result = ErrorCode.FAIL_INVALID_SENSOR_ID;
                } else if ((secondDataPoint != -1) &&
                        (SensorManager.getInstance().getSensor(secondDataPoint) == null)) {
                    result = ErrorCode.FAIL_INVALID_SENSOR_ID;
                } else {
                    SharedPreferences.Editor editor = context.getSharedPreferences(Integer.valueOf(overlayId).toString(), Context.MODE_PRIVATE).edit();
                    editor.putString(context.getResources().getString(R.string.preferences_saved_overlay_type), type);
                    editor.putString(context.getResources().getString(R.string.preferences_saved_overlay_title), title);
                    editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_first_data_point), firstDataPoint);
                    editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_first_data_point_color), firstDataPointColor);
                    editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_second_data_point), secondDataPoint);
                    editor.putInt(context.getResources().getString(R.string.preferences_saved_overlay_second_data_point_color), secondDataPointColor);
                    editor.apply();
                    result = ErrorCode.SUCCESS;
                }
            }
        } else {
            result = ErrorCode.FAIL_INVALID_OVERLAY_ID;
        }
        return result;
    }

    /**
     * Checks come in this order: null context, null preference, validate in GENERAL mode, then the
     * profiling state. Only an ErrorBase thrown by validate stops the save, and its handle is
     * returned as the result. The single value is written to the default store and applied
     * asynchronously.
     */
    public ErrorCode saveBooleanPreference(
            Context context, BooleanPreferenceValidator preference) {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.UNKNOWN;
        } else if (preference == null) {
            result = ErrorCode.FAIL_INVALID_PARAMETER;
        } else {
            try {
                ((PreferenceValidator) preference).validate(DisplayMode.GENERAL);
            } catch (ErrorBase e) {
                return e.getHandle();
            }
            if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
                return ErrorCode.FAIL_INVALID_STATE;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(preference.getKey(), preference.getBooleanValue());
            editor.apply();
            result = ErrorCode.SUCCESS;
        }
        return result;
    }

    /**
     * Same order of checks as saveBooleanPreference; the value is written as an int under the
     * validator's own key in the default store.
     */
    public ErrorCode saveIntPreference(
            Context context, IntegerPreferenceValidator preference) {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.UNKNOWN;
        } else if (preference == null) {
            result = ErrorCode.FAIL_INVALID_PARAMETER;
        } else {
            try {
                preference.validate(DisplayMode.GENERAL);
            } catch (ErrorBase e) {
                return e.getHandle();
            }
            if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
                return ErrorCode.FAIL_INVALID_STATE;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(preference.getKey(), preference.getIntegerValue());
            editor.apply();
            result = ErrorCode.SUCCESS;
        }
        return result;
    }

    /**
     * Same order of checks again; the string value goes to the default store under the validator's
     * key.
     */
    public ErrorCode saveStringPreference(
            Context context, StringPreferenceValidator preference) {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.UNKNOWN;
        } else if (preference == null) {
            result = ErrorCode.FAIL_INVALID_PARAMETER;
        } else {
            try {
                preference.validate(DisplayMode.GENERAL);
            } catch (ErrorBase e) {
                return e.getHandle();
            }
            if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
                return ErrorCode.FAIL_INVALID_STATE;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(preference.getKey(), preference.getStringValue());
            editor.apply();
            result = ErrorCode.SUCCESS;
        }
        return result;
    }

    /**
     * Opens the file with a new pull parser and passes it to parsePreferencesXml, which decides
     * which stores the document's groups update. A null or missing file gives FAIL_UNKNOWN_ERROR,
     * and an error setting up the parser gives FAIL_INVALID_XML_FORMAT. ErrorBase from parsing
     * propagates.
     */
    public ErrorCode loadPreferencesFromFile(Context context, File file) throws ErrorBase {
        ErrorCode result;
        if (file == null) {
            result = ErrorCode.FAIL_UNKNOWN_ERROR;
        } else {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new FileReader(file));
            } catch (FileNotFoundException e) {
                return ErrorCode.FAIL_UNKNOWN_ERROR;
            } catch (XmlPullParserException e) {
                return ErrorCode.FAIL_INVALID_XML_FORMAT;
            }
            result = parsePreferencesXml(context, parser);
        }
        return result;
    }

    /**
     * Loads a saved configuration directory into eleven stores: general, data points and nine
     * overlays. Each file inside is used if it exists and is readable; otherwise the matching
     * bundled default resource stands in. All eleven editors are built before any is applied, so
     * one failure, reported as FAIL_PATH_DOES_NOT_EXIST, leaves every store as it was. A readable
     * file that fails to open or parse gives the same code, because it is checked here rather than
     * falling back to the default.
     */
    public ErrorCode loadConfiguration(Context context, String path) {
        ErrorCode result;
        if (path == null) {
            result = ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
        } else {
            // Name rules shared with saveConfiguration: the configuration suffix is added if it is
            // missing, and a name with no separator is placed under the default save path on
            // external storage. Example: with suffix S, "run" becomes "runS" and then "<external
            // storage>/<default save path>/runS".
            if (!path.endsWith(context.getString(R.string.preferences_configuration_suffix))) {
                String basePath = path;
                String suffix = context.getString(R.string.preferences_configuration_suffix);
                path = basePath + suffix;
            }
            if (!path.contains(File.separator)) {
                String storagePath = TrepnUtils.getExternalStoragePath();
                String separator = File.separator;
                String savePath = context.getString(R.string.preferences_configuration_default_save_path);
                String fileSeparator = File.separator;
                path = storagePath + separator + savePath + fileSeparator + path;
            }
            // The resolved path names a directory; each settings file below is looked up inside it
            // by a name taken from resources.
            File configDir = new File(path);
            if ((configDir != null) &&
                    (configDir.exists())) {
                if (!configDir.canRead()) {
                    result = ErrorCode.FAIL_PATH_NOT_READABLE;
                } else {
                    LinkedList editors = new LinkedList();
                    SharedPreferences.Editor editor = null;
                    XmlPullParser parser = null;
                    File prefsFile = new File(configDir, context.getString(R.string.preferences_saved_general_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences);
                    }
                    // General settings go to the default store in GENERAL mode, so the
                    // support-level key list and alternate spellings apply here too.
                    editor = loadPreferences(context, PreferenceManager.getDefaultSharedPreferences(context), parser, DisplayMode.GENERAL);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    // The data point file replaces the whole data point store, because DATA_POINTS
                    // mode keeps exactly the document's entries.
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_data_points_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_data_points);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE), parser, DisplayMode.DATA_POINTS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_first_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_0);
                    }
                    // Overlay files map in order onto the stores named by the first through ninth
                    // overlay store name resources, each loaded in OVERLAYS mode. The nine blocks
                    // from here differ only in file name, fallback resource and store name.
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_first), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_second_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_1);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_second), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_third_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_2);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_third), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_fourth_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_3);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_fourth), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_fifth_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_4);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_fifth), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_sixth_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_5);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_sixth), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_seventh_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_6);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_seventh), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_eighth_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_7);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_eighth), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    prefsFile = new File(configDir, context.getString(R.string.preferences_saved_ninth_overlay_file));
                    if ((prefsFile.exists()) &&
                            (prefsFile.canRead())) {
                        parser = Xml.newPullParser();
                        try {
                            parser.setInput(new FileReader(prefsFile));
                        } catch (FileNotFoundException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        } catch (XmlPullParserException e) {
                            return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                        }
                    } else {
                        parser = context.getResources().getXml(R.xml.default_preferences_overlay_8);
                    }
                    editor = loadPreferences(context, context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_ninth), Context.MODE_PRIVATE), parser, DisplayMode.OVERLAYS);
                    if (editor == null) {
                        return ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    }
                    editors.add(editor);
                    // Applying only after all eleven loads have succeeded keeps the stores
                    // consistent with one another; apply writes each one asynchronously.
                    Iterator iterator = editors.iterator();
                    while (iterator.hasNext()) {
                        editor = (SharedPreferences.Editor) iterator.next();
                        editor.apply();
                    }
                    result = ErrorCode.SUCCESS;
                }
            } else {
                result = ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
            }
        }
        return result;
    }

    /**
     * Copies the directory named by the preferences_configuration_path resource into a target
     * directory built from path, using the same suffix and default-location rules as
     * loadConfiguration. An existing target is refused unless overwrite is set, and a missing
     * parent is refused only when requireParent is set; otherwise mkdirs creates the parents as
     * well. This method copies files only and does not read or write the SharedPreferences stores.
     */
    public ErrorCode saveConfiguration(Context context, String path, boolean overwrite, boolean requireParent) {
        ErrorCode result;
        if (path == null) {
            result = ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
        } else {
            if (!path.endsWith(context.getString(R.string.preferences_configuration_suffix))) {
                String basePath = path;
                String suffix = context.getString(R.string.preferences_configuration_suffix);
                path = basePath + suffix;
            }
            if (!path.contains(File.separator)) {
                String storagePath = TrepnUtils.getExternalStoragePath();
                String separator = File.separator;
                String savePath = context.getString(R.string.preferences_configuration_default_save_path);
                String fileSeparator = File.separator;
                path = storagePath + separator + savePath + fileSeparator + path;
            }
            // The path is checked by TrepnUtils before any directory is created.
            if (!TrepnUtils.isValidPath(path)) {
                result = ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
            } else {
                File targetDir = new File(path);
                if ((targetDir.exists()) && (!overwrite)) {
                    result = ErrorCode.FAIL_FILE_ALREADY_EXISTS;
                } else {
                    File parentDir = targetDir.getParentFile();
                    if ((!parentDir.exists()) && (requireParent)) {
                        result = ErrorCode.FAIL_PATH_DOES_NOT_EXIST;
                    } else {
                        boolean created = targetDir.mkdirs();
                        // mkdirs returns false when the directory already exists, so the
                        // isDirectory check lets an existing directory through while still
                        // catching a real failure to create it.
                        if ((!created) && (!targetDir.isDirectory())) {
                            result = ErrorCode.FAIL_UNABLE_TO_CREATE_DIRECTORY;
                        } else if (!targetDir.canWrite()) {
                            result = ErrorCode.FAIL_PATH_NOT_WRITEABLE;
                        } else {
                            String configurationPath = context.getResources().getString(R.string.preferences_configuration_path);
                            File sourceDir = new File(configurationPath);
                            // If the source directory is missing or unreadable, the result is
                            // FAIL_PREFERENCES_FILE_MISSING, and a target directory created just
                            // above stays in place.
                            if ((sourceDir != null) && (sourceDir.exists()) && (sourceDir.canRead())) {
                                try {
                                    TrepnUtils.copyRecursively(sourceDir, targetDir);
                                } catch (IOException e) {
                                    return ErrorCode.FAIL_WRITING_ERROR;
                                }
                                result = ErrorCode.SUCCESS;
                            } else {
                                result = ErrorCode.FAIL_PREFERENCES_FILE_MISSING;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks the whole document and, for each preferencegroup tag named general or data points, or
     * each overlaypreference tag with an id, builds an editor for the matching store through
     * loadPreferencesForTag, passing the tag name. Group names are compared ignoring case, and
     * groups with other names are skipped. Editors are applied only after the walk reaches
     * END_DOCUMENT. A missing name or id attribute, or a null editor, returns
     * FAIL_INVALID_XML_FORMAT with nothing applied. A bad overlay id or an overlay validation
     * error is thrown as OverlayException.
     */
    public ErrorCode parsePreferencesXml(Context context, XmlPullParser parser)
            throws ErrorBase {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.UNKNOWN;
        } else if (parser == null) {
            result = ErrorCode.UNKNOWN;
        } else if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
            result = ErrorCode.FAIL_INVALID_STATE;
        } else {
            LinkedList editors = new LinkedList();
            try {
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG) {
                        String tagName = parser.getName();
                        SharedPreferences sharedPreferences;
                        SharedPreferences.Editor editor;
                        if (tagName.equals(context.getString(R.string.xml_tag_preferencegroup))) {
                            String groupName = parser.getAttributeValue(null, context.getResources().getString(R.string.xml_attr_name));
                            if (groupName == null) {
                                return ErrorCode.FAIL_INVALID_XML_FORMAT;
                            }
                            DisplayMode displayMode = null;
                            sharedPreferences = null;
                            // General groups go to the default store and data point groups to the
                            // named data point store. These are the only two group names handled.
                            if (groupName.equalsIgnoreCase(context.getString(R.string.xml_preferencegroup_name_general))) {
                                displayMode = DisplayMode.GENERAL;
                                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            } else if (groupName.equalsIgnoreCase(context.getString(R.string.xml_preferencegroup_name_data_points))) {
                                displayMode = DisplayMode.DATA_POINTS;
                                sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
                            }
                            if ((displayMode != null) && (sharedPreferences != null)) {
                                editor = loadPreferencesForTag(context, sharedPreferences, parser, displayMode, tagName);
                                if (editor == null) {
                                    return ErrorCode.FAIL_INVALID_XML_FORMAT;
                                }
                                editors.add(editor);
                            }
                        } else if (tagName.equals(context.getString(R.string.xml_tag_overlaypreference))) {
                            String overlayIdValue = parser.getAttributeValue(null, context.getResources().getString(R.string.xml_attr_id));
                            if (overlayIdValue == null) {
                                return ErrorCode.FAIL_INVALID_XML_FORMAT;
                            }
                            try {
                                int overlayId = Integer.parseInt(overlayIdValue);
                                // Ids from 0 to overlay_last_id pass, and so does the value of
                                // overlay_back_id even when it lies outside that range. For
                                // example, if overlay_last_id were 8, id 9 passes only when it
                                // equals overlay_back_id.
                                if (((overlayId < 0) || (overlayId > context.getResources().getInteger(R.integer.overlay_last_id))) &&
                                        (overlayId != context.getResources().getInteger(R.integer.overlay_back_id))) {
                                    throw new OverlayException(ErrorCode.FAIL_INVALID_OVERLAY_ID, overlayId);
                                }
                                DisplayMode displayMode = DisplayMode.OVERLAYS;
                                // Each overlay's store is named by its decimal id, the same naming
                                // that createOverlay and saveOverlayLocation use.
                                sharedPreferences = context.getSharedPreferences(Integer.toString(overlayId), Context.MODE_PRIVATE);
                                if ((displayMode != null) && (sharedPreferences != null)) {
                                    try {
                                        editor = loadPreferencesForTag(context, sharedPreferences, parser, displayMode, tagName);
                                    } catch (ErrorBase e) {
                                        // Rethrowing keeps the original error code and attaches
                                        // the overlay id, so the caller can tell which overlay was
                                        // rejected.
                                        throw new OverlayException(e.getHandle(), overlayId);
                                    }
                                    if (editor == null) {
                                        return ErrorCode.FAIL_INVALID_XML_FORMAT;
                                    }
                                    editors.add(editor);
                                }
                            } catch (NumberFormatException e) {
                                // A non-numeric id is reported with -1 in place of an id.
                                throw new OverlayException(ErrorCode.FAIL_INVALID_OVERLAY_ID, -1);
                            }
                        }
                    }
                    parser.next();
                }
                // Reached only after the whole document has parsed, so a failure anywhere earlier
                // in the document leaves every store unchanged.
                Iterator iterator = editors.iterator();
                while (iterator.hasNext()) {
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) iterator.next();
                    editor.apply();
                }
            } catch (Resources.NotFoundException e) {
                return ErrorCode.FAIL_INVALID_XML_FORMAT;
            } catch (XmlPullParserException e) {
                return ErrorCode.FAIL_INVALID_XML_FORMAT;
            } catch (IOException e) {
                return ErrorCode.FAIL_INVALID_XML_FORMAT;
            }
            result = ErrorCode.SUCCESS;
        }
        return result;
    }

    /**
     * Writes the enabled flag into the store of every id in overlay_ids_array, applying each store
     * on its own. A null context gives FAIL_UNKNOWN_ERROR; otherwise the result is SUCCESS. The
     * stores are opened through getContext, and there is no profiling check.
     */
    public ErrorCode setOverlaysEnabled(Context context, boolean enabled) {
        ErrorCode result;
        if (context == null) {
            result = ErrorCode.FAIL_UNKNOWN_ERROR;
        } else {
            int[] overlayIds = context.getResources().getIntArray(R.array.overlay_ids_array);
            if (overlayIds != null) {
                for (int i : overlayIds) {
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences(Integer.toString(i), Context.MODE_PRIVATE);
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (editor != null) {
                            editor.putBoolean(context.getResources().getString(R.string.preferences_saved_overlay_enabled), enabled);
                            editor.apply();
                        }
                    }
                }
            }
            result = ErrorCode.SUCCESS;
        }
        return result;
    }

    /**
     * Replaces the data point store with the given sensor ids. Each id is stored as an int under
     * its own decimal string; for example, {5, 12} gives key "5" holding 5 and key "12" holding
     * 12. Duplicate ids collapse into one entry, and an empty array passes every check and leaves
     * the store empty. Failures throw instead of returning a code.
     */
    public ErrorCode saveDataPointSensors(Context context, int[] sensorIds) throws ErrorBase {
        if (context == null) {
            throw new ErrorBase(ErrorCode.UNKNOWN);
        }
        if (sensorIds == null) {
            throw new ErrorBase(ErrorCode.FAIL_INVALID_SENSOR_NUMBER);
        }
        if (ProfilingManager.getInstance().getProfileData().
                getState() == SessionState.PROFILING) {
            throw new ErrorBase(ErrorCode.FAIL_INVALID_STATE);
        }
        // Every id is checked before the store is touched. The first id that is -1 or unknown to
        // SensorManager throws SensorException carrying that id, and nothing is written.
        for (int j = 0; j < sensorIds.length; j++) {
            int sensorId = sensorIds[j];
            if ((sensorIds[j] == -1) || (SensorManager.getInstance().getSensor(sensorId) == null)) {
                throw new SensorException(ErrorCode.FAIL_INVALID_SENSOR_ID, sensorId);
            }
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing removes ids that were selected before, so after apply the store holds only this
        // array's ids.
        editor.clear();
        for (int i = 0; i < sensorIds.length; i++) {
            // The value duplicates the key, which lets readers such as getDataPointIds and
            // getSensorList take ids from the values alone.
            editor.putInt(String.valueOf(sensorIds[i]), sensorIds[i]);
        }
        editor.apply();
        return ErrorCode.SUCCESS;
    }

    /**
     * Hands sensor loading to the SensorListManager held in generalSettings.
     */
    public void loadSensorsFromXml(Context context) {
        getGeneralSettings().loadSensorsFromXml(context);
    }

    /**
     * Loads the general store, the data point store and the first four overlay stores from the
     * given resource ids. Overlay stores five to seven are loaded from the bundled default overlay
     * resources 4 to 6, and stores eight and nine are not touched. A group that fails to load is
     * skipped, and the editors that did load are still applied.
     */
    public void applyPreferenceResources(Context context, int generalResId, int dataPointsResId, int firstOverlayResId, int secondOverlayResId, int thirdOverlayResId, int fourthOverlayResId) {
        LinkedList editors = new LinkedList();
        XmlResourceParser generalParser = context.getResources().getXml(generalResId);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = loadPreferences(context, sharedPreferences, generalParser, DisplayMode.GENERAL);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser dataPointsParser = context.getResources().getXml(dataPointsResId);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, dataPointsParser, DisplayMode.DATA_POINTS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser firstOverlayParser = context.getResources().getXml(firstOverlayResId);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_first), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, firstOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser secondOverlayParser = context.getResources().getXml(secondOverlayResId);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_second), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, secondOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser thirdOverlayParser = context.getResources().getXml(thirdOverlayResId);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_third), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, thirdOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser fourthOverlayParser = context.getResources().getXml(fourthOverlayResId);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_fourth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, fourthOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser fifthOverlayParser = context.getResources().getXml(R.xml.default_preferences_overlay_4);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_fifth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, fifthOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser sixthOverlayParser = context.getResources().getXml(R.xml.default_preferences_overlay_5);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_sixth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, sixthOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser seventhOverlayParser = context.getResources().getXml(R.xml.default_preferences_overlay_6);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_seventh), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, seventhOverlayParser, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        Iterator iterator = editors.iterator();
        while (iterator.hasNext()) {
            SharedPreferences.Editor pendingEditor = (SharedPreferences.Editor) iterator.next();
            pendingEditor.apply();
        }
    }

    /**
     * Keeps a most-recent-first list of package names in its own store under the keys "0", "1" and
     * so on, up to preferences_max_recently_profiled_applications entries. The new package is
     * written at "0" and the entries before it move down one key; matching ignores case. The store
     * is opened through getContext, and the Context argument is not used.
     */
    public void recordRecentlyProfiled(Context context, ApplicationInfo applicationInfo) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.preferences_saved_recently_profiled_applications), Context.MODE_PRIVATE);
        int count = getContext().getResources().getInteger(R.integer.preferences_max_recently_profiled_applications);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String packageName = "";
        // Only shift entries up to the position where the package was already listed.
        for (int j = 0; j < count; j++) {
            packageName = sharedPreferences.getString(String.valueOf(j), "");
            if (packageName.equalsIgnoreCase(applicationInfo.packageName)) {
                count = j + 1;
            }
        }
        // Example with a maximum of 3 and a list of a, b, c: recording b finds it at index 1, so
        // count becomes 2 and the writes give b, a, with c left at "2". Recording d keeps count at
        // 3 and gives d, a, b, so c drops off the end.
        int j = 0;
        packageName = applicationInfo.packageName;
        while (j < count) {
            String previous = sharedPreferences.getString(String.valueOf(j), "");
            editor.putString(String.valueOf(j), packageName);
            j++;
            packageName = previous;
        }
        // commit writes synchronously, unlike the apply calls used elsewhere in this class.
        editor.commit();
    }

    /**
     * Passes the file at the preferences_configuration_path resource to
     * PreferencesXml.createPreferencesFile and returns what that produces; saveConfiguration later
     * copies from the same path.
     */
    public File getConfigurationFile(Context context) throws ErrorBase {
        String configurationPath = context.getResources().getString(R.string.preferences_configuration_path);
        File configurationFile = new File(configurationPath);
        return PreferencesXml.createPreferencesFile(context, configurationFile);
    }

    /**
     * Hands the daemon connection to the SensorListManager held in generalSettings.
     */
    public void connectToDaemon() {
        getGeneralSettings().connectToDaemon();
    }

    /**
     * Stores the flag in the default store, refreshes the notification through NotificationHelper,
     * then sets every overlay's enabled flag to the same value, so turning advanced mode off also
     * disables every overlay. A null context does nothing.
     */
    public void setAdvancedMode(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(context.getResources().getString(R.string.preferences_saved_advanced_mode), enabled);
            editor.apply();
            NotificationHelper.getInstance().showNotification(context);
            setOverlaysEnabled(context, enabled);
        }
    }

    /**
     * Fetches the context from TrepnService on first use and keeps it. A null from TrepnService is
     * not kept, so the next call asks again.
     */
    public Context getContext() {
        if (context == null) {
            this.context = TrepnService.getContext();
        }
        return context;
    }

    /**
     * Resets the general store, the data point store and all nine overlay stores from the bundled
     * default resources. A group that fails to load is skipped, and the rest are still applied
     * together at the end.
     */
    public void loadDefaultPreferences(Context context) {
        LinkedList editors = new LinkedList();
        XmlResourceParser generalParser = context.getResources().getXml(R.xml.default_preferences);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = loadPreferences(context, sharedPreferences, generalParser, DisplayMode.GENERAL);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser dataPointsParser = context.getResources().getXml(R.xml.default_preferences_data_points);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, dataPointsParser, DisplayMode.DATA_POINTS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser0 = context.getResources().getXml(R.xml.default_preferences_overlay_0);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_first), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser0, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser1 = context.getResources().getXml(R.xml.default_preferences_overlay_1);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_second), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser1, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser2 = context.getResources().getXml(R.xml.default_preferences_overlay_2);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_third), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser2, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser3 = context.getResources().getXml(R.xml.default_preferences_overlay_3);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_fourth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser3, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser4 = context.getResources().getXml(R.xml.default_preferences_overlay_4);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_fifth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser4, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser5 = context.getResources().getXml(R.xml.default_preferences_overlay_5);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_sixth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser5, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser6 = context.getResources().getXml(R.xml.default_preferences_overlay_6);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_seventh), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser6, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser7 = context.getResources().getXml(R.xml.default_preferences_overlay_7);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_eighth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser7, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        XmlResourceParser overlayParser8 = context.getResources().getXml(R.xml.default_preferences_overlay_8);
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_overlay_ninth), Context.MODE_PRIVATE);
        editor = loadPreferences(context, sharedPreferences, overlayParser8, DisplayMode.OVERLAYS);
        if (editor != null) {
            editors.add(editor);
        }
        Iterator iterator = editors.iterator();
        while (iterator.hasNext()) {
            SharedPreferences.Editor pendingEditor = (SharedPreferences.Editor) iterator.next();
            pendingEditor.apply();
        }
    }

    /**
     * Writes only the per-application CPU average flag to the default store;
     * isShowAveragePerAppCpu reads it back with the same resource default.
     */
    public void setShowAveragePerAppCpu(Context context, boolean enabled) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEdit = prefs.edit();

        prefsEdit.putBoolean(context.getResources().getString(
                R.string.preferences_saved_show_average_per_application_cpu_usage),
                enabled);

        prefsEdit.apply();
    }

    /**
     * Returns the same final instance every time; the lock serialises calls to this getter only,
     * not later use of the returned object.
     */
    public synchronized SensorListManager getGeneralSettings() {
        return generalSettings;
    }

    /**
     * Loads the demo setup. General settings and overlays one, two and five to nine come from
     * multicore resources. Data points and overlays three and four come from dual-core or
     * quad-core resources, chosen by the count from TrepnUtils.countCpuCores. Every editor that
     * loaded is applied at the end.
     */
    public void loadMulticoreDemoPreferences(Context context) {
        LinkedList<SharedPreferences.Editor> editors = new LinkedList<SharedPreferences.Editor>();
        XmlResourceParser generalParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences);
        SharedPreferences generalSharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor generalEditor =
                loadPreferences(context, generalSharedPrefs,
                        generalParser, DisplayMode.GENERAL);
        if (generalEditor != null) {
            editors.add(generalEditor);
        }

        int cores = TrepnUtils.countCpuCores();
        // For other core counts the previous editor is queued again instead.
        SharedPreferences.Editor dataEditor = generalEditor;
        if (cores == 2) {
            dataEditor = loadPreferences(context,
                    context.getSharedPreferences(context.getResources().getString(
                            R.string.preferences_saved_data_points), Context.MODE_PRIVATE),
                    context.getResources().getXml(R.xml.dualcore_demo_preferences_data_points),
                    DisplayMode.DATA_POINTS);
        }
        else if (cores == 4) {
            dataEditor = loadPreferences(context,
                    context.getSharedPreferences(context.getResources().getString(
                            R.string.preferences_saved_data_points), Context.MODE_PRIVATE),
                    context.getResources().getXml(R.xml.quadcore_demo_preferences_data_points),
                    DisplayMode.DATA_POINTS);
        }
        if (dataEditor != null) {
            editors.add(dataEditor);
        }
        XmlResourceParser overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_0);
        SharedPreferences overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_first), Context.MODE_PRIVATE);
        SharedPreferences.Editor overlayEditor =
                loadPreferences(context, overlayPrefs,
                        overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_1);
        overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_second), Context.MODE_PRIVATE);
        overlayEditor = loadPreferences(context, overlayPrefs,
                overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        // The third and fourth overlay stores get core-specific resources only when the count is
        // exactly 2 or 4.
        if (cores == 2) {
            overlayEditor = loadPreferences(context,
                    context.getSharedPreferences(context.getResources().getString(
                            R.string.preferences_saved_overlay_third), Context.MODE_PRIVATE),
                    context.getResources().getXml(R.xml.dualcore_demo_preferences_overlay_2),
                    DisplayMode.OVERLAYS);
        }
        else if (cores == 4) {
            overlayEditor = loadPreferences(context,
                    context.getSharedPreferences(context.getResources().getString(
                            R.string.preferences_saved_overlay_third), Context.MODE_PRIVATE),
                    context.getResources().getXml(R.xml.quadcore_demo_preferences_overlay_2),
                    DisplayMode.OVERLAYS);
        }
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        if (cores == 2) {
            overlayEditor = loadPreferences(context,
                    context.getSharedPreferences(context.getResources().getString(
                            R.string.preferences_saved_overlay_fourth), Context.MODE_PRIVATE),
                    context.getResources().getXml(R.xml.dualcore_demo_preferences_overlay_3),
                    DisplayMode.OVERLAYS);
        }
        else if (cores == 4) {
            overlayEditor = loadPreferences(context,
                    context.getSharedPreferences(context.getResources().getString(
                            R.string.preferences_saved_overlay_fourth), Context.MODE_PRIVATE),
                    context.getResources().getXml(R.xml.quadcore_demo_preferences_overlay_3),
                    DisplayMode.OVERLAYS);
        }
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_4);
        overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_fifth), Context.MODE_PRIVATE);
        overlayEditor = loadPreferences(context, overlayPrefs,
                overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_5);
        overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_sixth), Context.MODE_PRIVATE);
        overlayEditor = loadPreferences(context, overlayPrefs,
                overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_6);
        overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_seventh), Context.MODE_PRIVATE);
        overlayEditor = loadPreferences(context, overlayPrefs,
                overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_7);
        overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_eighth), Context.MODE_PRIVATE);
        overlayEditor = loadPreferences(context, overlayPrefs,
                overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }
        overlayParser =
                context.getResources().getXml(R.xml.multicore_demo_preferences_overlay_8);
        overlayPrefs =
                context.getSharedPreferences(context.getResources().getString(
                        R.string.preferences_saved_overlay_ninth), Context.MODE_PRIVATE);
        overlayEditor = loadPreferences(context, overlayPrefs,
                overlayParser, DisplayMode.OVERLAYS);
        if (overlayEditor != null) {
            editors.add(overlayEditor);
        }

        for (SharedPreferences.Editor editor : editors) {
            editor.apply();
        }
    }

    /**
     * Returns the single CpuManager created with this instance.
     */
    public synchronized CpuManager getCpuManager() {
        return cpuManager;
    }

    /**
     * Picks the demo resource set by the SoC model from CpuPlatform. UNKNOWN loads the same set as
     * FLUID_8960, and a model with no case here loads nothing. Each set fills the general store,
     * the data point store and the first four overlay stores through applyPreferenceResources.
     */
    public void loadAsyncDemoPreferences(Context context) {
        switch(CpuPlatform.getInstance().getSocModel()) {
            case FLUID_8960:
                applyPreferenceResources(context,
                        R.xml.async_dual_core_demo_preferences_8960_fluid,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_data_points,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_0,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_1,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_2,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_3);
                break;
            case LIQUID_8960:
                applyPreferenceResources(context,
                        R.xml.async_dual_core_demo_preferences_8960_liquid,
                        R.xml.async_dual_core_demo_preferences_8960_liquid_data_points,
                        R.xml.async_dual_core_demo_preferences_8960_liquid_overlay_0,
                        R.xml.async_dual_core_demo_preferences_8960_liquid_overlay_1,
                        R.xml.async_dual_core_demo_preferences_8960_liquid_overlay_2,
                        R.xml.async_dual_core_demo_preferences_8960_liquid_overlay_3);
                break;
            case LIQUID_8064:
                applyPreferenceResources(context,
                        R.xml.async_dual_core_demo_preferences_8064_liquid,
                        R.xml.async_dual_core_demo_preferences_8064_liquid_data_points,
                        R.xml.async_dual_core_demo_preferences_8064_liquid_overlay_0,
                        R.xml.async_dual_core_demo_preferences_8064_liquid_overlay_1,
                        R.xml.async_dual_core_demo_preferences_8064_liquid_overlay_2,
                        R.xml.async_dual_core_demo_preferences_8064_liquid_overlay_3);
                break;
            case UNKNOWN:
                applyPreferenceResources(context,
                        R.xml.async_dual_core_demo_preferences_8960_fluid,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_data_points,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_0,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_1,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_2,
                        R.xml.async_dual_core_demo_preferences_8960_fluid_overlay_3);
                break;
        }
    }

    /**
     * Records acceptance as true in the default store; nothing in this class sets it back to
     * false. A null context does nothing.
     */
    public void setEulaAccepted(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(context.getString(R.string.preferences_saved_eula_accepted), true);
            editor.apply();
        }
    }

    /**
     * Scans the map from SensorRepository while holding the map's own lock and returns true at the
     * first sensor whose metric category is EPM; an empty map gives false. Holding the lock stops
     * other code that locks the same map from changing it during the scan.
     */
    public boolean hasEpmSensor() {
        boolean b;
        HashMap sensorMap = SensorRepository.getInstance().getSensorMap();
        synchronized (sensorMap) {
            for (Sensor sensor : (Collection<Sensor>) sensorMap.values()) {
                if (sensor.getMetricType().getCategory() == MetricCategory.EPM) {
                    b = true;
                    return b;
                }
            }
            b = false;
            return b;
        }
    }

    /**
     * Asks SensorManager to reload its sensors.
     */
    public void refreshSensors() {
        SensorManager.getInstance().reload();
    }

    /**
     * Reads from the default store and counts as not accepted until setEulaAccepted has run.
     */
    public boolean isEulaAccepted(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(context.getString(R.string.preferences_saved_eula_accepted), false);
    }

    /**
     * Returns the names of the stored data points that are the battery voltage source's sensor,
     * the wakelock sensor or the wifilock sensor. With no BatteryVoltageSource instance, its id is
     * taken as -1. Every stored value is cast to Integer, which matches how saveDataPointSensors
     * writes the store. Ids that SensorManager does not know are left out.
     */
    public ArrayList getSensorsInUse(Context context) {
        int currentSensorId = BatteryVoltageSource.getInstance() != null ? BatteryVoltageSource.getInstance().getSensorId() : -1;
        Resources resources = context.getResources();
        int wakelocksSensorId = resources.getInteger(R.integer.sensor_wakelocks);
        int wifilocksSensorId = context.getResources().getInteger(R.integer.sensor_wifilocks);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        ArrayList sensorNames = new ArrayList();
        Iterator iterator = sharedPreferences.getAll().values().iterator();
        while (iterator.hasNext()) {
            Integer value = (Integer)iterator.next();
            int sensorId = value.intValue();
            if ((currentSensorId == sensorId) || (wakelocksSensorId == sensorId) || (wifilocksSensorId == sensorId)) {
                Sensor sensor = SensorManager.getInstance().getSensor(sensorId);
                if (sensor != null) {
                    sensorNames.add(sensor.getName());
                }
            }
        }
        return sensorNames;
    }

    /**
     * Same three ids as getSensorsInUse, but it returns true at the first stored match without
     * looking the sensor up, so an id unknown to SensorManager still counts.
     */
    public boolean isAnySensorInUse(Context context) {
        int currentSensorId = BatteryVoltageSource.getInstance() != null ? BatteryVoltageSource.getInstance().getSensorId() : -1;
        Resources resources = context.getResources();
        int wakelocksSensorId = resources.getInteger(R.integer.sensor_wakelocks);
        int wifilocksSensorId = context.getResources().getInteger(R.integer.sensor_wifilocks);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        Iterator iterator = sharedPreferences.getAll().values().iterator();
        while (iterator.hasNext()) {
            Integer value = (Integer)iterator.next();
            int sensorId = value.intValue();
            if (currentSensorId == sensorId) {
                return true;
            }
            if (wakelocksSensorId == sensorId) {
                return true;
            }
            if (wifilocksSensorId == sensorId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the stored values by Integer equality with the battery voltage source's id, or -1
     * when there is no source.
     */
    public boolean isCurrentSensorInUse(Context context) {
        int currentSensorId = BatteryVoltageSource.getInstance() != null ? BatteryVoltageSource.getInstance().getSensorId() : -1;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        return sharedPreferences.getAll().values().contains(Integer.valueOf(currentSensorId));
    }

    /**
     * A missing storage setting defaults to the none value and so gives false; only an exact match
     * with the database value gives true.
     */
    public boolean isDatabaseStorage(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storage = sharedPreferences.getString(context.getString(R.string.preferences_saved_general_storage), context.getString(R.string.preferences_storage_none));
        return (storage.equals(context.getString(R.string.preferences_storage_database)));
    }

    /**
     * Support level 2 reads the premier default and every other level reads the plain one.
     * createPreference uses this for the show-deltas default.
     */
    public boolean shouldShowDeltas(Context context) {
        boolean showDeltas;
        if (getInstance().getGeneralSettings().getSupportLevel() == 2) {
            showDeltas = context.getResources().getBoolean(R.bool.preferences_general_default_show_deltas_premier);
        } else {
            showDeltas = context.getResources().getBoolean(R.bool.preferences_general_default_show_deltas);
        }
        return showDeltas;
    }

    /**
     * Turns each stored data point id into its Sensor through SensorManager, skipping ids it does
     * not know. The list follows the iteration order of getAll, which the SharedPreferences API
     * does not specify.
     */
    public ArrayList getSensorList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        ArrayList sensors = new ArrayList();
        Iterator iterator = sharedPreferences.getAll().values().iterator();
        while (iterator.hasNext()) {
            Integer value = (Integer)iterator.next();
            int sensorId = value.intValue();
            Sensor sensor = SensorManager.getInstance().getSensor(sensorId);
            if (sensor != null) {
                sensors.add(sensor);
            }
        }
        return sensors;
    }

    /**
     * Builds the overlay types on offer: the base resource array, plus extra types for each
     * capability that generalSettings reports, and CPU usage once the support level reaches 4.
     * createOverlay accepts only types in this list, so a capability missing on a device also
     * blocks creating overlays of that type.
     */
    public ArrayList getOverlayTypes(Context context) {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before the
        // conditional adds below.
        ArrayList overlayTypes = new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.preferences_overlay_type_array)));
        if (getInstance().getGeneralSettings().getSupportLevel() >= 4) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_cpu_usage));
        }
        if (getInstance().getGeneralSettings().isDisplaySupported()) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_power_savings_bar_chart));
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_power_savings_graph));
        }
        if (getInstance().getGeneralSettings().isGpuSupported()) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_cpu_control_graph));
        }
        if (getInstance().getGeneralSettings().isFourthLevelWithThermal()) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_thermal));
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_heterogeneous));
        }
        if (getInstance().getGeneralSettings().isNetworkTrafficSupported()) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_network_traffic));
        }
        if (getInstance().getGeneralSettings().isDiskSupported()) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_multicore_bar_chart));
        }
        if (getInstance().getGeneralSettings().isCounterSupported()) {
            overlayTypes.add(context.getResources().getString(R.string.preferences_overlay_type_counter));
        }
        return overlayTypes;
    }

    /**
     * Copies the stored data point values into an int array in the iteration order of getAll. An
     * empty store gives a zero-length array. Each value is cast to Integer, matching the ints
     * written by saveDataPointSensors.
     */
    public int[] getDataPointIds(Context context) throws ErrorBase {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preferences_saved_data_points), Context.MODE_PRIVATE);
        Collection values = sharedPreferences.getAll().values();
        if (values == null) {
            throw new ErrorBase(ErrorCode.FAIL_INVALID_SENSOR_LIST);
        }
        int[] ids = new int[values.size()];
        int i = 0;
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            Integer value = (Integer)iterator.next();
            ids[i] = value.intValue();
            i += 1;
        }
        return ids;
    }

    /**
     * Passes creation of the capabilities file to PreferencesXml.
     */
    public File getCapabilitiesFile(Context context) throws ErrorBase {
        return PreferencesXml.createCapabilitiesFile(context);
    }

    /**
     * Reads the flag written by setAdvancedMode, falling back to the same resource default that
     * createPreference uses.
     */
    public boolean isAdvancedMode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(context.getResources().getString(R.string.preferences_saved_advanced_mode), context.getResources().getBoolean(R.bool.preferences_default_advanced_mode));
    }

    /**
     * Reads the flag written by setShowAveragePerAppCpu with the same resource default that
     * createPreference falls back to, so both report the same value when the flag is unset.
     */
    public boolean isShowAveragePerAppCpu(Context context) {
        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled =
                sharedPrefs.getBoolean(context.getResources().getString(
                        R.string.preferences_saved_show_average_per_application_cpu_usage),
                        context.getResources().getBoolean(
                                R.bool.preferences_default_show_average_per_application_cpu_usage));
        return enabled;
    }
}
