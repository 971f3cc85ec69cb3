/*
 * Graph screen for preset sessions: it reuses GraphActivity and adds a help dialog, a confirmation
 * before leaving a long session, and service teardown on destroy. The help text joins the preset's
 * own help with a split-graph or merged-graph note, picked by display orientation. The same
 * ColorCycle instance is handed to the graph view in onCreate and again after each configuration
 * change, so series colours keep coming from one source. Overlays are switched off on every
 * resume.
 */
package com.sysalix.trepn.userinterface.preset;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.userinterface.graph.GraphActivity;
import com.sysalix.trepn.utilities.TrepnUtils;
import com.sysalix.trepn.utilities.color.ColorCycle;
import com.sysalix.trepn.utilities.color.ColorSource;

import java.util.ArrayList;

public class PresetActivity extends GraphActivity {

    /**
     * One color source for the life of the activity; because it is a field, the graph view
     * receives this same instance after a configuration change instead of a new cycle.
     */
    private ColorSource colorDesignator = new ColorCycle();

    /**
     * Does nothing unless both the current session and the default display exist. With
     * showOnlyIfNotSeenBefore true, each part (preset help first, then the orientation note) is
     * included only while its saved help key is still enabled, and the keys of included parts are
     * collected for showHelpDialogIfEnabled. With false, both parts are always shown in a plain
     * alert.
     */
    @Override
    public void showHelpDialog(boolean showOnlyIfNotSeenBefore) {
        ProfileSession profileData = ProfilingManager.getInstance().getProfileData();
        Display display = this.getWindowManager().getDefaultDisplay();
        if (profileData != null && display != null) {
            if (showOnlyIfNotSeenBefore) {
                String message = "";
                ArrayList<String> messageIds = new ArrayList<String>();

                // The preset supplies both the text and the key under which its dismissal is
                // stored.
                if (TrepnUtils.isHelpDialogEnabled(this, profileData.getPreset().getSavedHelpText(this))) {
                    message += profileData.getPreset().getHelpText(this);
                    messageIds.add(profileData.getPreset().getSavedHelpText(this));
                }

                // Portrait when width is less than height: 720x1280 takes the split-graph text and
                // key. A square display with equal sides falls to the merged branch.
                if (display.getWidth() < display.getHeight()) {
                    if (TrepnUtils.isHelpDialogEnabled(this, getResources().getString(R.string.preferences_saved_help_graph_split_view))) {
                        // A blank-line separator is added only when preset text came first, so a
                        // message holding just the orientation note has no leading newlines.
                        if (!TrepnUtils.isNullOrEmpty(message)) {
                            message += "\n\n";
                        }
                        message += getResources().getString(R.string.help_dialog_split_graph);
                        messageIds.add(getResources().getString(R.string.preferences_saved_help_graph_split_view));
                    }
                } else {
                    if (TrepnUtils.isHelpDialogEnabled(this, getResources().getString(R.string.preferences_saved_help_graph_merged_view))) {
                        if (!TrepnUtils.isNullOrEmpty(message)) {
                            message += "\n\n";
                        }
                        message += getResources().getString(R.string.help_dialog_merged_graph);
                        messageIds.add(getResources().getString(R.string.preferences_saved_help_graph_merged_view));
                    }
                }

                // When every part has already been dismissed, message stays empty and no dialog
                // appears.
                if (!TrepnUtils.isNullOrEmpty(message)) {
                    TrepnUtils.showHelpDialogIfEnabled(this, messageIds, getAppTitle(), message);
                }
            } else {
                // Explicit request: the same orientation test picks the note, no preference is
                // checked, and the two parts are always joined by a blank line.
                if (display.getWidth() < display.getHeight()) {
                    TrepnUtils.showAlert(
                            this,
                            getAppTitle(),
                            profileData.getPreset().getHelpText(this) + "\n\n"
                                    + getResources().getString(R.string.help_dialog_split_graph));
                } else {
                    TrepnUtils.showAlert(this, getAppTitle(),
                            profileData.getPreset().getHelpText(this) + "\n\n"
                                    + getResources().getString(R.string.help_dialog_merged_graph));
                }
            }
        }
    }

    /**
     * With no session, or an uptime of 120000 ms or less, the activity closes at once. Past that,
     * a dialog asks first. No leaves the activity open.
     */
    @Override
    public void finish() {
        ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();

        if (profileSession != null && profileSession.getUptime() > 120000L/* 2 minutes */) {
            TrepnUtils.showDialog(TrepnUtils.createAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.preset_close_dialog))
                    .setMessage(getResources().getString(R.string.preset_close_dialog_prompt))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The superclass finish is called directly; calling this.finish here
                            // would re-enter the override and, with the uptime still above the
                            // limit, show the dialog again.
                            PresetActivity.super.finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .create());
        } else {
            super.finish();
        }
    }

    /**
     * The superclass handles the change first; the shared color source is then handed to whatever
     * getGraphView returns at this point.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getGraphView().setColorDesignator(this.colorDesignator);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The color source is attached after the superclass onCreate, the same step
        // onConfigurationChanged repeats.
        super.onCreate(savedInstanceState);

        getGraphView().setColorDesignator(colorDesignator);
    }

    /**
     * Profiling is stopped and any export cancelled on the running service before the superclass
     * teardown; both steps are skipped when no service instance exists.
     */
    @Override
    public void onDestroy() {
        TrepnService service = TrepnService.getInstance();

        if (service != null) {
            service.stopProfiling();
            service.cancelExport();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, after the superclass resume.
        AppPreferences.getInstance().setOverlaysEnabled(this, false);
    }
}
