/*
 * Runs the mobile data preset screen on AppUsageActivity, listing apps by network usage with each
 * value divided by 1000 and shown to one decimal place. onResume registers with UiEventBus and
 * starts the ProfilingManager refresh thread, or closes the screen when no session is running.
 * onPause unregisters and stops the thread, and onDestroy stops profiling and cancels any export.
 * Closing goes through the overridden finish, which prompts once session uptime passes 120000. The
 * options menu adds help and a tutorial screen.
 */
package com.sysalix.trepn.userinterface.preset;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.userinterface.appusage.AppUsageActivity;
import com.sysalix.trepn.userinterface.appusage.SortMode;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.events.UiEventType;
import com.sysalix.trepn.userinterface.tutorial.MobileDataDetectiveTutorialActivity;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.text.NumberFormat;

public class MobileDataDetectiveActivity extends AppUsageActivity implements UiEventListener {

    @Override
    protected String formatValue(AppStats stats) {
        // A default-locale formatter fixed at exactly one fraction digit, so whole numbers still
        // show a trailing digit.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);

        // Example: a total activity of 123456 becomes 123.456 and is formatted as 123.5, and 2000
        // becomes 2.0. The grouping separator and decimal mark follow the default locale.
        float activity = stats.getTotalActivity() / 1000.0F;

        return formatter.format(activity);
    }

    /**
     * Does not call super.onNotify, so any handling in AppUsageActivity is skipped for these
     * events.
     */
    @Override
    public void onNotify(Object event) {
        // The bus delivers UiEvent objects; anything else throws ClassCastException here.
        onUiCallbackMessage((UiEvent) event);
    }

    public void onUiCallbackMessage(UiEvent uiEvent) {
        if (uiEvent != null && uiEvent.getState() == UiEventType.SHOW_MAIN_ACTIVITY) {
            finish();
        }
    }

    public void showHelpDialog(boolean showCheckbox) {
        // Both branches join the same texts with a blank line. True passes the preference key for
        // the saved help setting, and false shows a plain alert.
        if (showCheckbox) {
            TrepnUtils.showHelpDialog(this, getResources().getString(R.string.preferences_saved_help_preset_mobile_data_detective), getToolbarTitle(),
                    getResources().getString(R.string.help_dialog_preset_mobile_data_detective) + "\n\n"
                            + getResources().getString(R.string.help_dialog_preset_list_apps_usage));
        } else {
            TrepnUtils.showAlert(this, getToolbarTitle(), getResources().getString(R.string.help_dialog_preset_mobile_data_detective)
                    + "\n\n" + getResources().getString(R.string.help_dialog_preset_list_apps_usage));
        }

    }

    @Override
    public void finish() {
        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        // Sessions with uptime over 120000 ask first, and 'No' only dismisses the dialog. A null
        // or shorter session closes directly.
        if (profile != null && profile.getUptime() > 120000L) {
            TrepnUtils.showDialog(TrepnUtils.createAlertDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.preset_close_dialog))
                    .setMessage(getResources().getString(R.string.preset_close_dialog_prompt))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Goes straight to the superclass finish so this override does
                                    // not show the prompt again.
                                    MobileDataDetectiveActivity.super.finish();
                                }
                            }).setNegativeButton(android.R.string.no, null).create());
        } else {
            super.finish();
        }
    }

    /**
     * These overrides return the network-based sort modes this screen uses for the page and for
     * its column.
     */
    @Override
    protected SortMode getPageSortMode() {
        return SortMode.NETWORK_USAGE;
    }

    @Override
    protected SortMode getColumnSortMode() {
        return SortMode.NETWORK_APPLICATION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

            // The tutorial opens as a separate activity above this one. That pauses this screen,
            // which unregisters it from the bus and stops the refresh thread until it resumes.
            case R.id.menu_tutorial_id:
                startActivity(new Intent(this, MobileDataDetectiveTutorialActivity.class));
                return true;

            // Up goes through the overridden finish and its long-session prompt.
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

        // Mirrors onResume, so the listener and the refresh thread run only while the screen is in
        // the foreground.
        UiEventBus.getCallbacks().unregister(this);
        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        ProfilingManager.getInstance().stopRefreshThread();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears before inflating so the menu holds only this preset's items each time it is
        // prepared. Returning true lets it show.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profiling_mobile_data_detective, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        UiEventBus.getCallbacks().register(this);

        ProfileSession profile = ProfilingManager.getInstance().getProfileData();
        // No session, or a session that is not running, closes the screen. The overlay setting
        // below still runs because there is no early return.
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
    	return getString(R.string.preset_mobile_data_detective);
    }

}
