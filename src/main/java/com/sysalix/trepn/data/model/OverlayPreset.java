/*
 * Maps each overlay preset to its Android resources: a preferences XML resource id, a title, help
 * text, a dialog title, help text joined with a mode explanation, and a saved-preferences help
 * message. Each method returns a fallback when the context is null: -1 for the resource id and ""
 * for every string. ADVANCED takes the default branch of every switch. APP_TUNEUP_KIT takes the
 * default branch in every method except getPreferencesResId. getDialogTitle and getModeHelpText
 * build on getPresetTitle and getHelpText rather than reading their own per-preset strings.
 */
package com.sysalix.trepn.data.model;

import android.content.Context;

import com.sysalix.trepn.R;

public enum OverlayPreset
{
    ADVANCED,
    APP_TUNEUP_KIT,
    CPU_FREQUENCY_OVERLAY,
    MOBILE_DATA_DETECTIVE,
    PERFORMANCE_GRAPH,
    CPU_USAGE_MONITOR,
    CPU_LOAD_OVERLAY,
    NETWORK_ACTIVITY;

    /**
     * The context is only checked for null here, since R.xml ids are compile-time constants. The
     * method returns -1 for ADVANCED and whenever the context is null, so callers must treat -1 as
     * "no preferences XML". APP_TUNEUP_KIT is the one case whose XML is not named preset_*.
     */
    public int getPreferencesResId(Context context)
    {
        int resId = -1;

        if (context != null)
        {
            switch (this)
            {
            case CPU_USAGE_MONITOR:
                resId = R.xml.preset_cpu_usage_monitor;
                break;
            case PERFORMANCE_GRAPH:
                resId = R.xml.preset_performance_graph;
                break;
            case NETWORK_ACTIVITY:
                resId = R.xml.preset_network_usage;
                break;
            case MOBILE_DATA_DETECTIVE:
                resId = R.xml.preset_mobile_data_detective;
                break;
            case CPU_FREQUENCY_OVERLAY:
                resId = R.xml.preset_cpu_frequency_overlay;
                break;
            case CPU_LOAD_OVERLAY:
                resId = R.xml.preset_cpu_load_overlay;
                break;
            case APP_TUNEUP_KIT:
                resId = R.xml.tuneupkit_preferences;
                break;
            default:
                break;
            }
        }

        return resId;
    }

    /**
     * ADVANCED and APP_TUNEUP_KIT fall to the default branch and get the generic help string
     * rather than a preset name. NETWORK_ACTIVITY reads the preset_network_usage string.
     */
    public String getPresetTitle(Context context)
    {
        String title = "";

        if (context == null)
        {
            title = "";
        }
        else
        {
            switch (this)
            {
            case CPU_FREQUENCY_OVERLAY:
                title = context.getResources().getString(R.string.preset_cpu_frequency_overlay);
                break;
            case MOBILE_DATA_DETECTIVE:
                title = context.getResources().getString(R.string.preset_mobile_data_detective);
                break;
            case PERFORMANCE_GRAPH:
                title = context.getResources().getString(R.string.preset_performance_graph);
                break;
            case CPU_USAGE_MONITOR:
                title = context.getResources().getString(R.string.preset_cpu_usage_monitor);
                break;
            case CPU_LOAD_OVERLAY:
                title = context.getResources().getString(R.string.preset_cpu_load_overlay);
                break;
            case NETWORK_ACTIVITY:
                title = context.getResources().getString(R.string.preset_network_usage);
                break;
            default:
                title = context.getResources().getString(R.string.help);
                break;
            }
        }

        return title;
    }

    /**
     * ADVANCED and APP_TUNEUP_KIT get "", the same value as for a null context, so an empty result
     * does not show which of the two cases applied.
     */
    public String getHelpText(Context context)
    {
        String text = "";

        if (context == null)
        {
            text = "";
        }
        else
        {
            switch (this)
            {
            case CPU_FREQUENCY_OVERLAY:
                text = context.getResources().getString(
                        R.string.help_dialog_preset_cpu_frequency_overlay);
                break;
            case MOBILE_DATA_DETECTIVE:
                text = context.getResources().getString(
                        R.string.help_dialog_preset_mobile_data_detective);
                break;
            case PERFORMANCE_GRAPH:
                text = context.getResources().getString(R.string.help_dialog_preset_performance_graph);
                break;
            case CPU_USAGE_MONITOR:
                text = context.getResources().getString(R.string.help_dialog_preset_cpu_usage_monitor);
                break;
            case CPU_LOAD_OVERLAY:
                text = context.getResources().getString(R.string.help_dialog_preset_cpu_load_overlay);
                break;
            case NETWORK_ACTIVITY:
                text = context.getResources().getString(R.string.help_dialog_preset_network_activity);
                break;
            default:
                text = "";
                break;
            }
        }

        return text;
    }

    /**
     * The six named presets reuse getPresetTitle, so a dialog title for them always matches the
     * preset title. ADVANCED and APP_TUNEUP_KIT get the advanced-overlays dialog title instead.
     */
    public String getDialogTitle(Context context)
    {
        String title = "";

        if (context == null)
        {
            title = "";
        }
        else
        {
            switch (this)
            {
            case CPU_FREQUENCY_OVERLAY:
            case MOBILE_DATA_DETECTIVE:
            case PERFORMANCE_GRAPH:
            case CPU_USAGE_MONITOR:
            case CPU_LOAD_OVERLAY:
            case NETWORK_ACTIVITY:
                title = getPresetTitle(context);
                break;
            default:
                title = context.getResources().getString(R.string.help_dialog_advanced_overlays_title);
                break;
            }
        }

        return title;
    }

    /**
     * For the six named presets, the preset's help text from getHelpText is followed by a shared
     * mode explanation. ADVANCED and APP_TUNEUP_KIT instead get the standalone advanced-overlays
     * mode text, with no preset help in front.
     */
    public String getModeHelpText(Context context)
    {
        String text = "";

        if (context == null)
        {
            text = "";
        }
        else
        {
            // The mode string is loaded before the switch, so it is also read in the default
            // branch, where it is not used.
            String modeHelp = context.getResources().getString(R.string.help_dialog_preset_overlays_mode);

            switch (this)
            {
            case CPU_FREQUENCY_OVERLAY:
                text = getHelpText(context) + "\n\n" + modeHelp;
                break;
            case MOBILE_DATA_DETECTIVE:
                text = getHelpText(context) + "\n\n" + modeHelp;
                break;
            case PERFORMANCE_GRAPH:
                text = getHelpText(context) + "\n\n" + modeHelp;
                break;
            case CPU_USAGE_MONITOR:
                // Only CPU_USAGE_MONITOR uses a single newline as the separator, so its mode text
                // starts on the next line with no blank line in between.
                text = getHelpText(context) + "\n" + modeHelp;
                break;
            case CPU_LOAD_OVERLAY:
                text = getHelpText(context) + "\n\n" + modeHelp;
                break;
            case NETWORK_ACTIVITY:
                text = getHelpText(context) + "\n\n" + modeHelp;
                break;
            default:
                text = context.getResources().getString(R.string.help_dialog_advanced_overlays_mode);
                break;
            }
        }

        return text;
    }

    /**
     * ADVANCED and APP_TUNEUP_KIT yield "", the same as a null context.
     */
    public String getSavedHelpText(Context context)
    {
        String text = "";

        if (context == null)
        {
            text = "";
        }
        else
        {
            switch (this)
            {
            case CPU_FREQUENCY_OVERLAY:
                text = context.getResources().getString(
                        R.string.preferences_saved_help_preset_cpu_frequency_overlay);
                break;
            case MOBILE_DATA_DETECTIVE:
                text = context.getResources().getString(
                        R.string.preferences_saved_help_preset_mobile_data_detective);
                break;
            case PERFORMANCE_GRAPH:
                text = context.getResources().getString(
                        R.string.preferences_saved_help_preset_performance_graph);
                break;
            case CPU_USAGE_MONITOR:
                text = context.getResources().getString(
                        R.string.preferences_saved_help_preset_cpu_usage_monitor);
                break;
            case CPU_LOAD_OVERLAY:
                text = context.getResources().getString(
                        R.string.preferences_saved_help_preset_cpu_load_overlay);
                break;
            case NETWORK_ACTIVITY:
                text = context.getResources().getString(
                        R.string.preferences_saved_help_preset_network_activity);
                break;
            default:
                text = "";
                break;
            }
        }

        return text;
    }
}
