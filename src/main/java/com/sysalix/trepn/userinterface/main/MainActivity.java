/*
 * Hosts the preset-mode home screen: it gates the UI behind license acceptance, binds a
 * TrepnService, and wires each preset button to a listener that calls back into launchFeature or
 * launchFeatureActivity. Both launch paths load the preset's preferences, let ErrorDialogManager
 * stop the launch, record the preset on the profile data and begin profiling, then either enable
 * overlays and send the task back or start a feature activity. In preset mode, onCreate and
 * onResume stop any profiling, overlays and export, so returning here ends a preset run.
 * UiEventBus events are handled only between onResume and onPause, and advanced mode changes which
 * views setupViews binds.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;
import com.sysalix.trepn.utilities.TrepnUtils;

public class MainActivity extends AppCompatActivity implements UiEventListener {
    /**
     * Tag passed to TrepnLog when binding the service fails.
     */
    private static final String logTag = TrepnActivity.class.getSimpleName();

    // UI elements
    private ActionBarDrawerToggle drawerToggle;

    // The Trepn Service
    private TrepnServiceConnection serviceConnection;

    // Flags
    public boolean showingLicense = false;

    // Used by MainActivity to unbind the Trepn Service
    // before calling finish on any repeat launch.
    //
    // Otherwise, MainActivity can leak a ServiceConnection.
    protected boolean shouldUnbindService = true;

    /**
     * Starts a preset in overlay form: loads the preset's preference resource, then, unless the
     * error dialog manager reports a problem, begins profiling, turns overlays on and sends the
     * task to the back. Returns the loader's error handle if loading throws, otherwise the
     * beginProfiling result when a service exists, otherwise the code returned by
     * loadPreferencesFromResource.
     */
    ErrorCode launchFeature(OverlayPreset preset) {
        ErrorCode r = ErrorCode.SUCCESS;

        // Start by loading the preferences.
        try {
            AppPreferences p = AppPreferences.getInstance();
            // The returned code is kept only as the result; the launch continues whatever its
            // value.
            r = p.loadPreferencesFromResource(this, preset.getPreferencesResId(this));
        } catch (ErrorBase e) {
            // A throwing load stops the launch before any dialog check, profiling or overlay
            // change.
            return e.getHandle();
        }

        ErrorDialogManager.getInstance().refreshErrors(this);
        // A true result skips the whole launch below; the StopAndExitListener built with this
        // preset goes to the dialog instead, and the false flag here differs from the true passed
        // by launchFeatureActivity.
        boolean error = ErrorDialogManager.getInstance()
                .showErrorDialogWithOptions(this, new StopAndExitListener(this, preset), false);

        if (!error) {
            // Launch the preset profiling.
            if (getService() != null) {
                // The preset is set on the shared profile data before beginProfiling is called;
                // when getService() returned null it has already started a bind, profiling is
                // skipped here and r keeps the load result.
                ProfilingManager.getInstance().getProfileData().setPreset(preset);
                r = getService().beginProfiling();
            }

            // Launch all the overlays
            AppPreferences p = AppPreferences.getInstance();
            // Overlays are enabled in preferences before OverlayManager loads them, even when no
            // service was available to begin profiling.
            p.setOverlaysEnabled(this, true);
            OverlayManager.getInstance().loadOverlays();

            // Move back to the home screen
            moveTaskToBack(true);
        }

        return r;
    }

    /**
     * Same sequence as launchFeature, but the dialog gets a StopAndLaunchListener carrying
     * overlayIntent with a true flag, and on success the intent's activity is started instead of
     * enabling overlays and moving the task back.
     */
    ErrorCode launchFeatureActivity(OverlayPreset preset, Intent overlayIntent) {
        ErrorCode r = ErrorCode.SUCCESS;

        // Start by loading the preferences.
        try {
            AppPreferences p = AppPreferences.getInstance();
            r = p.loadPreferencesFromResource(this, preset.getPreferencesResId(this));
        } catch (ErrorBase e) {
            return e.getHandle();
        }

        ErrorDialogManager.getInstance().refreshErrors(this);
        boolean error = ErrorDialogManager.getInstance().showErrorDialogWithOptions(this,
                new StopAndLaunchListener(this, preset, overlayIntent), true);

        if (!error) {
            // Launch the preset profiling.
            if (getService() != null) {
                ProfilingManager.getInstance().getProfileData().setPreset(preset);
                r = getService().beginProfiling();
            }

            // Runs even when no service was available, so the feature activity can open without
            // this call having begun profiling.
            startActivity(overlayIntent);
        }

        return r;
    }

    /**
     * Only SHOW_MAIN_ACTIVITY is acted on; runOnUiThread runs the DeferredUpdateRunnable at once
     * when already on the UI thread and otherwise queues it there, so events may arrive from any
     * thread.
     */
    public void handleEvent(UiEvent event) {
        // Handle the various events.
        switch (event.getState()) {
            case SHOW_MAIN_ACTIVITY:
                runOnUiThread(new DeferredUpdateRunnable(this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotify(Object event) {
        // Pass an "untested" object into a statically typed method and
        // force any issues to appear on the caller side - rather than this
        // listener.
        handleEvent((UiEvent) event);
    }

    /**
     * Rebuilds the screen for the current mode and is called from creation, resume, configuration
     * changes and mode switches, so each call re-creates the drawer toggle and re-attaches every
     * listener. Until the EULA is accepted it only shows the license and binds nothing else. In
     * advanced mode the content view is not replaced and the preset buttons are not bound.
     */
    public void setupViews(boolean createDrawerToggle) {
        // Show the license when it isn't accepted.
        if (AppPreferences.getInstance().isEulaAccepted(this) == false) {
            showLicense();
            return;
        }

        // Show the MainActivity when the EULA is accepted.
        if (!isAdvancedMode()) {
            // Only preset mode sets a layout here; in advanced mode the views looked up below come
            // from whatever content view is already set.
            setContentView(R.layout.preset_main);
        }

        // Show the navigation drawer toggle on the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional; without it no support action bar is set.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Unlike the buttons, the drawer layout is used without a null check, so every layout this
        // method runs against must contain navigation_drawer; content_frame is likewise translated
        // during drawer slides without a check.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // A new toggle replaces the previous one on every call; the same DrawerLayout is passed
        // twice because the toggle hands one to its superclass and keeps the other for re-layout
        // during slides.
        drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout,
                R.string.trepn, R.string.trepn, contentFrame, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);

        // Do whatever is required to have the toggle button
        // show up properly.
        drawerToggle.syncState();

        // The menu_preset_mode button is only clickable while isAdvancedMode() is true.
        Button menuPresetModeButton = (Button) findViewById(R.id.menu_preset_mode);
        if (menuPresetModeButton != null) {
            if (isAdvancedMode()) {
                menuPresetModeButton.setOnClickListener(new PresetModeClickListener(this));
            } else {
                menuPresetModeButton.setEnabled(false);
            }
        }

        // The menu_advanced_mode button is the mirror case: clickable only while isAdvancedMode()
        // is false.
        Button menuAdvancedModeButton = (Button) findViewById(R.id.menu_advanced_mode);
        if (menuAdvancedModeButton != null) {
            if (!isAdvancedMode()) {
                menuAdvancedModeButton.setOnClickListener(new AdvancedModeClickListener(this));
            } else {
                menuAdvancedModeButton.setEnabled(false);
            }
        }

        // The remaining menu buttons are wired the same way in both modes whenever the layout has
        // them.
        Button menuHelpButton = (Button) findViewById(R.id.menu_help);
        if (menuHelpButton != null) {
            menuHelpButton.setOnClickListener(new HelpClickListener(this));
        }

        Button menuAboutButton = (Button) findViewById(R.id.menu_about);
        if (menuAboutButton != null) {
            menuAboutButton.setOnClickListener(new AboutClickListener(this));
        }

        Button menuSendFeedbackButton = (Button) findViewById(R.id.menu_feedback);
        if (menuSendFeedbackButton != null) {
            menuSendFeedbackButton.setOnClickListener(new SendFeedbackClickListener(this));
        }

        Button menuVisitQDevNetButton = (Button) findViewById(R.id.menu_visit_qdevnet);
        if (menuVisitQDevNetButton != null) {
            menuVisitQDevNetButton.setOnClickListener(new VisitQdevnetClickListener(this));
        }

        Button menuExitButton = (Button) findViewById(R.id.menu_exit);
        if (menuExitButton != null) {
            menuExitButton.setOnClickListener(new CloseClickListener(this));
        }

        // Don't rebind the list
        if (isAdvancedMode()) {
            return;
        }

        // Add a listener to the widget used to overlay
        // the network usage.
        LinearLayout mobileDetectiveButtonDefault = (LinearLayout) findViewById(R.id.button_mobile_data_detective_default_view);
        // Each preset row has a default LinearLayout plus ImageButtons; the listener decides the
        // path, with those that build an Intent going through launchFeatureActivity and the rest
        // through launchFeature.
        if (mobileDetectiveButtonDefault != null) {
            mobileDetectiveButtonDefault.setOnClickListener(new MobileDataDetectiveClickListener(this));
        }

        ImageButton mobileDetectiveButtonList = (ImageButton) findViewById(R.id.button_mobile_data_detective_list_view);
        if (mobileDetectiveButtonList != null) {
            mobileDetectiveButtonList.setOnClickListener(new MobileDataDetectiveListClickListener(this));
        }

        ImageButton mobileDetectiveButtonOverlay = (ImageButton) findViewById(R.id.button_mobile_data_detective_overlay_view);
        if (mobileDetectiveButtonOverlay != null) {
            mobileDetectiveButtonOverlay.setOnClickListener(new MobileDataDetectiveOverlayClickListener(this));
        }

        LinearLayout cpuUsageMonitorButtonDefault = (LinearLayout) findViewById(R.id.button_cpu_usage_monitor_default_view);
        if (cpuUsageMonitorButtonDefault != null) {
            cpuUsageMonitorButtonDefault.setOnClickListener(new CpuUsageMonitorDefaultClickListener(this));
        }

        ImageButton cpuUsageMonitorButtonList = (ImageButton) findViewById(R.id.button_cpu_usage_monitor_list_view);
        if (cpuUsageMonitorButtonList != null) {
            cpuUsageMonitorButtonList.setOnClickListener(new CpuUsageMonitorListClickListener(this));
        }

        ImageButton cpuUsageMonitorButtonOverlay = (ImageButton) findViewById(R.id.button_cpu_usage_monitor_overlay_view);
        if (cpuUsageMonitorButtonOverlay != null) {
            cpuUsageMonitorButtonOverlay.setOnClickListener(new CpuUsageMonitorOverlayClickListener(this));
        }

        LinearLayout performanceGraphButtonDefault = (LinearLayout) findViewById(R.id.button_performance_graph_default_view);
        if (performanceGraphButtonDefault != null) {
            performanceGraphButtonDefault.setOnClickListener(new PerformanceGraphDefaultClickListener(this));
        }

        ImageButton performanceGraphButtonGraph = (ImageButton) findViewById(R.id.button_performance_graph_graph_view);
        if (performanceGraphButtonGraph != null) {
            performanceGraphButtonGraph.setOnClickListener(new PerformanceGraphGraphClickListener(this));
        }

        ImageButton performanceGraphButtonOverlay = (ImageButton) findViewById(R.id.button_performance_graph_overlay_view);
        if (performanceGraphButtonOverlay != null) {
            performanceGraphButtonOverlay.setOnClickListener(new PerformanceGraphOverlayClickListener(this));
        }

        // Both CPU frequency buttons start the same overlay preset; this row has no feature
        // activity.
        LinearLayout cpuFrequencyOverlayButtonDefault = (LinearLayout) findViewById(R.id.button_cpu_frequency_overlay_default_view);
        if (cpuFrequencyOverlayButtonDefault != null) {
            cpuFrequencyOverlayButtonDefault.setOnClickListener(new CpuFrequencyOverlayDefaultClickListener(this));
        }

        ImageButton cpuFrequencyOverlayButtonGraph = (ImageButton) findViewById(R.id.button_cpu_frequency_overlay_graph_view);
        if (cpuFrequencyOverlayButtonGraph != null) {
            cpuFrequencyOverlayButtonGraph.setOnClickListener(new CpuFrequencyOverlayGraphClickListener(this));
        }

        // The cpu_usage views start the CPU_LOAD_OVERLAY preset, not CPU_USAGE_MONITOR.
        LinearLayout cpuUsageOverlayButtonDefault = (LinearLayout) findViewById(R.id.button_cpu_usage_overlay_default_view);
        if (cpuUsageOverlayButtonDefault != null) {
            cpuUsageOverlayButtonDefault.setOnClickListener(new CpuLoadOverlayDefaultClickListener(this));
        }

        ImageButton cpuUsageOverlayButtonOverlay = (ImageButton) findViewById(R.id.button_cpu_usage_overlay_view);
        if (cpuUsageOverlayButtonOverlay != null) {
            cpuUsageOverlayButtonOverlay.setOnClickListener(new CpuLoadOverlayClickListener(this));
        }

        LinearLayout networkUsageButtonDefault = (LinearLayout) findViewById(R.id.button_network_usage_overlay_default_view);
        if (networkUsageButtonDefault != null) {
            networkUsageButtonDefault.setOnClickListener(new NetworkUsageDefaultClickListener(this));
        }

        ImageButton networkUsageButtonGraph = (ImageButton) findViewById(R.id.button_network_usage_graph_view);
        if (networkUsageButtonGraph != null) {
            networkUsageButtonGraph.setOnClickListener(new NetworkUsageGraphClickListener(this));
        }

        // The network usage row's overlay button is looked up by the
        // button_mobile_usage_overlay_view id.
        ImageButton networkUsageButtonOverlay = (ImageButton) findViewById(R.id.button_mobile_usage_overlay_view);
        if (networkUsageButtonOverlay != null) {
            networkUsageButtonOverlay.setOnClickListener(new NetworkUsageOverlayClickListener(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        // setupViews runs first so the configuration reaches the newly built toggle; while the
        // license is showing setupViews returns early and the earlier toggle, if any, receives it.
        super.onConfigurationChanged(c);
        setupViews(false);

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(c);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // By default, unbind the service
        shouldUnbindService = true;

        // Prevent launching our main activity twice
        Intent intent = getIntent();
        // A launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) of an instance that is not the
        // root of its task is treated as a repeat launch and finished; other intents, a null
        // intent or a root instance continue normally.
        if (!isTaskRoot() && intent != null) {
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                // Do not unbind the the service as this causes its onDestroy method to be called.
                shouldUnbindService = false;
                finish();
                return;
            }
        }

        // In advanced mode onCreate sets no content view and does not bind the service.
        if (!isAdvancedMode()) {
            setupViews(false);
            // bindTrepnService calls setupViews again when a connected service already exists;
            // otherwise it starts an asynchronous bind.
            bindTrepnService();

            // Stop profiling and any running export.
            TrepnService service = TrepnService.getInstance();
            // getInstance() can still be null right after binding, in which case nothing is
            // stopped here; onResume repeats the same stop.
            if (service != null) {
                AppPreferences p = AppPreferences.getInstance();
                p.setOverlaysEnabled(this, false);

                service.stopProfiling();
                service.cancelExport();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Other activities can launch the main activity to clear the stack. If
        // they do so before "calling" startActivity for an overlay, the service
        // will be unbound before the overlay loads. As a result, we shouldn't
        // unbind the service.
        if (shouldUnbindService) {
            if (serviceConnection != null) {
                if (serviceConnection.service != null) {
                    // stopSelf ends the started state and unbindService drops this binding, so the
                    // service can be destroyed once no other clients remain.
                    serviceConnection.service.stopSelf();
                }

                unbindService(serviceConnection);
            }

            // Cleared so a later bindTrepnService builds a fresh connection.
            serviceConnection = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Check for the menu key to toggle the drawer.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed even when the current layout has no drawer.
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only handle items the drawer toggle didn't handle, outside of advanced mode.
        if ((drawerToggle == null || !drawerToggle.onOptionsItemSelected(item)) && !isAdvancedMode()) {
            // Items are checked only when the toggle did not consume them and preset mode is
            // active; the advanced-mode item saves the preference and rebuilds, and setupViews
            // then skips the preset bindings.
            switch (item.getItemId()) {
                case R.id.menu_settings_advanced_mode:
                    AppPreferences p = AppPreferences.getInstance();
                    p.setAdvancedMode(this, true);
                    setupViews(false);
                    break;
            }
        }

        // true is returned for every item, handled or not.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so handleEvent is reached only
        // while the activity is resumed.
        UiEventBus.getCallbacks().unregister(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null) {
            // syncState after restore, and again after each resume, keeps the toggle indicator
            // matched to the drawer's open state.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In advanced mode or on the license screen the menu is left as it is; otherwise it is
        // cleared before inflating so repeated preparations do not add the preset items twice.
        if (!isAdvancedMode() && !showingLicense) {
            menu.clear();
            getMenuInflater().inflate(R.menu.trepn_main_preset, menu);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stop Trepn (if it isn't already).
        if (!isAdvancedMode()) {
            // Same stop as in onCreate, repeated on every resume so coming back to this screen
            // ends any preset run the service still has.
            TrepnService service = TrepnService.getInstance();
            if (service != null) {
                AppPreferences p = AppPreferences.getInstance();
                p.setOverlaysEnabled(this, false);

                service.stopProfiling();
                service.cancelExport();
            }
        }

        // Views are rebuilt before registering for UI events.
        setupViews(false);
        UiEventBus.getCallbacks().register(this);
    }

    /**
     * Replaces the content with the license layout; the Cancel and Accept buttons must exist there
     * since they are used without null checks. showingLicense stays true until
     * AcceptLicenseClickListener clears it, which keeps onPrepareOptionsMenu from inflating the
     * preset menu.
     */
    public void showLicense() {
        setContentView(R.layout.activity_license);

        // Show the license header on the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Home and up are hidden so the toolbar shows only the license title.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(getString(R.string.license_header));
        }

        // Add a listener to the cancel button
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new CancelLicenseClickListener(this));

        // Add a listener to the accept button
        Button acceptButton = (Button) findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(new AcceptLicenseClickListener(this));

        showingLicense = true;
    }

    /**
     * Reads the preference key, title and message strings and passes them to
     * TrepnUtils.showHelpDialog; PresetModeClickListener calls this after switching back to preset
     * mode.
     */
    protected void showPresetModeHelp() {
        Resources res = getResources();
        String preferenceKey = res.getString(R.string.preferences_saved_help_advanced_mode_to_preset_mode);
        String title = res.getString(R.string.help_dialog_advanced_mode_to_preset_mode_title);
        String message = res.getString(R.string.help_dialog_advanced_mode_to_preset_mode);
        TrepnUtils.showHelpDialog(this, preferenceKey, title, message);
    }

    protected void bindTrepnService() {
        // With a live connection it only rebuilds the views; otherwise it creates a new
        // TrepnServiceConnection and binds with BIND_AUTO_CREATE, which creates the service if
        // needed. A connection whose service is still null, for example while a bind is pending,
        // is replaced by a new one.
        if (serviceConnection != null && serviceConnection.service != null) {
            setupViews(true);
        } else {
            // Bind to TrepnService if necessary
            serviceConnection = new TrepnServiceConnection(this);
            if (!bindService(new Intent(getApplicationContext(), TrepnService.class), serviceConnection, BIND_AUTO_CREATE)) {
                // A failed bind is only logged; serviceConnection still holds the new connection.
                TrepnLog.logError(logTag, "The binding to TrepnService has failed.");
            }
        }
    }

    /**
     * Returns the advanced-mode preference.
     */
    protected boolean isAdvancedMode() {
        return AppPreferences.getInstance().isAdvancedMode(this);
    }

    /**
     * Returns the current TrepnService singleton; when it is null a bind is started and null is
     * still returned, so callers must check for null, as both launch methods do.
     */
    public TrepnService getService() {
        TrepnService service = TrepnService.getInstance();
        if (service == null) {
            bindTrepnService();
        }

        return service;
    }
}
