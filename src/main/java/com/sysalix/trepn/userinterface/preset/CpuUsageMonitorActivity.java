/*
 * Runs the CPU usage preset screen on top of CpuUsageActivity and ties the screen's lifetime to a
 * profiling session. onResume registers with UiEventBus and starts the ProfilingManager refresh
 * thread, or closes the screen when no session is running. onPause undoes both, so the listener
 * and the thread are live only while the screen is in the foreground. The up button, the
 * SHOW_MAIN_ACTIVITY event and the no-session case all close through the overridden finish, which
 * asks for confirmation once a session's uptime passes 120000. onDestroy stops profiling and
 * cancels any export through TrepnService.
 */
package com.sysalix.trepn.userinterface.preset;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.userinterface.stats.CpuUsageActivity;
import com.sysalix.trepn.utilities.TrepnUtils;

public class CpuUsageMonitorActivity extends CpuUsageActivity implements UiEventListener {

    @Override
    public void onNotify(Object event) {
        // The parent still re-sorts on REFRESH; this screen adds the close on SHOW_MAIN_ACTIVITY.
        super.onNotify(event);
        onUiCallbackMessage((UiEvent) event);
    }

    /**
     * Only SHOW_MAIN_ACTIVITY is acted on, and null or other event types are ignored. The close
     * still passes through finish, so a long session prompts first.
     */
    public void onUiCallbackMessage(UiEvent uiEvent) {
        if (uiEvent != null && uiEvent.getState() == UiEventType.SHOW_MAIN_ACTIVITY) {
            finish();
        }
    }

    /**
     * Shows the help dialog; with showCheckbox set, the saved preference key is passed along.
     * @param showCheckbox whether to show the dialog tied to its saved preference
     */
    public void showHelpDialog(boolean showCheckbox) {
        // True passes the preference key so the helper can tie the dialog to a saved setting.
        // False shows a plain alert with the same text, joined by a single newline.
        if (showCheckbox) {
            TrepnUtils.showHelpDialog(this, getResources().getString(R.string.preferences_saved_help_preset_cpu_usage_monitor), getToolbarTitle(), getResources()
                    .getString(R.string.help_dialog_preset_cpu_usage_monitor) + "\n"
                            + getResources().getString(R.string.help_dialog_preset_list_apps_usage));
        } else {
            TrepnUtils.showAlert(this, getToolbarTitle(), getResources().getString(R.string.help_dialog_preset_cpu_usage_monitor) + "\n"
                    + getResources().getString(R.string.help_dialog_preset_list_apps_usage));
        }

    }

    @Override
    public void finish() {
        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        // A session whose uptime exceeds 120000 asks before closing, while a missing or shorter
        // session closes at once. 'No' has a null listener, so it only dismisses the dialog and
        // the screen stays.
        if (profile != null && profile.getUptime() > 120000L) {
            TrepnUtils.showDialog(TrepnUtils.createAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.preset_close_dialog))
                    .setMessage(getResources().getString(R.string.preset_close_dialog_prompt))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Calls the superclass finish directly, because calling
                                    // finish() here would re-enter this override and show the
                                    // prompt again.
                                    CpuUsageMonitorActivity.super.finish();
                                }
                            }).setNegativeButton(android.R.string.no, null).create());
        } else {
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the help tied to its saved preference each time the screen is created.
        showHelpDialog(true);
    }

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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help_id:
                showHelpDialog(false);
                return true;
            // Up goes through the overridden finish, so it is subject to the long-session prompt.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UiEventBus.getCallbacks().unregister(this);
        ProfilingManager.getInstance().stopRefreshThread();
    }

    @Override
    public void onResume() {
        super.onResume();

        UiEventBus.getCallbacks().register(this);

        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        // finish does not return from onResume, so overlays are still disabled below and the
        // listener stays registered until onPause.
        if (profile == null || profile.getState() == SessionState.NOT_RUNNING) {
            finish();
        } else {
            ProfilingManager.getInstance().startRefreshThread();
        }

        AppPreferences.getInstance().setOverlaysEnabled(this, false);
    }
    
    
    @Override
    protected boolean showsToolbar() {
    	return true;
    }
    
    @Override
    protected String getToolbarTitle() {
    	return getString(R.string.preset_cpu_usage_monitor);
    }

}
