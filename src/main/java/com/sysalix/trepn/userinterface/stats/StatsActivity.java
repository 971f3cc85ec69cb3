/*
 * The system tab's content is a scroll view taken from the activity's own layout; the CPU and
 * network tabs are activities that TabHost starts from intents. A toolbar added in onPostCreate
 * carries a menu that is rebuilt whenever the current tab changes. From onCreate to onDestroy the
 * activity listens on UiEventBus: REFRESH updates times in the system view while visible, ERROR
 * shows an error dialog that leads to exit, and SHOW_MAIN_ACTIVITY finishes with result 1.
 * onResume and onPause start and stop both the manager's refresh thread and a thread running the
 * update loop.
 */
package com.sysalix.trepn.userinterface.stats;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.utilities.TrepnUtils;

/**
 * Tabbed statistics screen. The system tab is always present. The CPU and network tabs are added
 * only for sessions that show app stats. While resumed, an UpdateLoopRunnable refreshes the
 * system view once per second.
 */
@SuppressWarnings("deprecation")
public class StatsActivity extends TabActivity implements UiEventListener {

    /**
     * Log tag, also used by UpdateLoopRunnable when reporting an interruption.
     */
    static final String TAG = StatsActivity.class.getSimpleName();
    /**
     * Package-visible so UpdateLoopRunnable can call refresh on it; it is assigned only in
     * setupSystemTab, from the stats layout.
     */
    SystemStatsView systemStatsView;
    private Toolbar toolbar;

    /**
     * Created in onResume when absent; stopped and set to null in onPause and in onDestroy.
     */
    private UpdateLoopRunnable updateLoop;
    /**
     * True between onResume and onPause; REFRESH events that arrive outside that window are
     * ignored.
     */
    private boolean visible = true;

    private View createTabView(String tabText) {
        // Inflated with no parent, so root layout params from the tab layout are not applied; only
        // the tab_name text is set.
        View view = LayoutInflater.from(StatsActivity.this).inflate(R.layout.tab, null);
        ((TextView)view.findViewById(R.id.tab_name)).setText(tabText);
        return view;
    }

    private LinearLayout.LayoutParams createTabLayoutParams(boolean isFirst) {
        // Width 0 and weight 1 will automatically make the tabs equal length
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Add a margin between tabs
        if (!isFirst) {
            // 1 dp converted to pixels and truncated to int: density 2.0 gives 2 px, 1.5 gives 1
            // px. It is applied only as a left margin.
            params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    getResources().getDisplayMetrics()), 0, 0, 0);
        }
        return params;
    }

    /**
     * The tab name serves both as the TabHost tag and, through createTabView, as the visible
     * label. showHelp and updateOptionsMenu later compare the current tag against these same
     * string resources. Null content leaves the caller to set a content factory, as setupSystemTab
     * does.
     */
    private TabSpec createTabSpec(String tabName, Intent content) {
        View view = createTabView(tabName);
        TabSpec tabSpec = getTabHost()
                      .newTabSpec(tabName)
                      .setIndicator(view);        
        if (content != null) {
            tabSpec.setContent(content);
        }
        return tabSpec;
    }

    private void initLayout() {
        // The content view must be in place before setupSystemTab, which looks up the scroll view
        // and SystemStatsView inside it.
        setContentView(R.layout.stats);
        // The spinner is optional in this layout; when present, it is hidden.
        Spinner spinner = (Spinner) this.findViewById(R.id.stats_title_bar_choose_stats_spinner);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }

        setupSystemTab();
        // Requires a current profile session, since the result of getProfileData is used directly.
        // Without app stats, the tab strip is hidden and only the system content shows.
        ProfileSession session = ProfilingManager.getInstance().getProfileData();
        if (session.isShowAppStats()) {
            addCpuTab();
            addNetworkTab();
        } else {            
            getTabHost().getTabWidget().setVisibility(View.GONE);
        }
    }
    
    /*
     * Creates the tab for system statistics, showing the scroll view of the layout.
     */
    public void setupSystemTab() {
        // The tabs from addCpuTab and addNetworkTab are added after this method in initLayout, so
        // the system tab is index 0, the one onCreate selects.
        TabHost tabHost = getTabHost();

        LinearLayout.LayoutParams params = createTabLayoutParams(true);
        // Set up system tab
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View statsTab = inflater.inflate(R.layout.stats_custom_tab, null);
        statsTab.setLayoutParams(params);
        TextView title = (TextView) statsTab.findViewById(R.id.text1);
        title.setText(getResources().getString(R.string.stats_system));
        // The single place systemStatsView is set; the update loop and REFRESH handling both go
        // through it.
        systemStatsView = (SystemStatsView) findViewById(R.id.system_stats);       
        
        final ScrollView view = (ScrollView) this.findViewById(R.id.stats_scroll_view);
        TabSpec systemTab = createTabSpec(getResources().getString(R.string.stats_system), null);
        // The factory returns the existing scroll view for the system tag rather than inflating
        // new content.
        systemTab.setContent(new TabContentFactory() {
            public View createTabContent(String tag) {
                return view;
            }
        });
        tabHost.setup();
        tabHost.addTab(systemTab);
    }

    /**
     * Only handles non-null events. REFRESH, while visible, updates only the time fields through
     * release; the full rebuild comes from the update loop. The ERROR dialog is shown on the UI
     * thread. Any other state is ignored.
     */
    public void handleEvent(UiEvent event) {
        if (event != null) {
            switch (event.getState()) {
                case REFRESH:
                    if (visible) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                systemStatsView.release();
                            }
                        });
                    }
                    break;
                case ERROR:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ErrorDialogManager.getInstance().showErrorDialog(StatsActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On dismissal, active errors are cleared and an exit
                                            // error is registered for this activity before it
                                            // closes.
                                            ErrorDialogManager.getInstance().clearActiveErrors();
                                            ErrorDialogManager.getInstance().addExitError(StatsActivity.this);
                                            finish();
                                        }
                                    });
                        }
                    });
                    break;
                case SHOW_MAIN_ACTIVITY:
                    // Finishes with result code 1 for the launching activity to read.
                    setResult(1);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onNotify(Object event) {
        // Same cast as the CPU tab: any posted object that is not a UiEvent throws
        // ClassCastException.
        handleEvent((UiEvent) event);
    }

    public void addCpuTab() {
        TabHost tabHost = getTabHost();
        // The TabHost starts CpuUsageActivity from this intent; the stats_cpu label is also the
        // tag that updateOptionsMenu and showHelp test for.
        Intent intent = new Intent(this, CpuUsageActivity.class);
        TabSpec tabSpec = createTabSpec(getResources().getString(R.string.stats_cpu), intent);

        tabHost.addTab(tabSpec);
    }

    public void addNetworkTab() {
        TabHost tabHost = getTabHost();
        // The stats_network label doubles as the tag that showHelp matches.
        Intent intent = new Intent(this, NetworkUsageActivity.class);
        TabSpec tabSpec = createTabSpec(getResources().getString(R.string.stats_network), intent);

        tabHost.addTab(tabSpec);
    }
    
    public void updateOptionsMenu() {
        String currentTab = getTabHost().getCurrentTabTag();
        // Returns early until both a current tag and the toolbar exist; the toolbar appears only
        // in onPostCreate, which then makes the first real call.
        if (currentTab == null || toolbar == null) {
            return;
        }
        
        // The menu is cleared first so each tab change leaves only the current tab's items.
        toolbar.getMenu().clear();
        
        // Case-insensitive match against the same string that createTabSpec used as the tag. The
        // CPU tab while profiling gets the view-type toggle, titled with the mode not in use.
        // Other tabs while profiling get profiling_stats. Anything not profiling gets help only.
        if (currentTab.equalsIgnoreCase(getResources().getString(R.string.stats_cpu))) {
            ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
            if (profileSession != null && profileSession.getState() == SessionState.PROFILING) {
                toolbar.inflateMenu(R.menu.profiling_cpu_usage);
    
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_cpu_usage_view_type);
                if (AppPreferences.getInstance().isShowAveragePerAppCpu(this)) {
                    item.setTitle(getString(R.string.stats_cpu_usage_instantaneous));
                } else {
                    item.setTitle(getString(R.string.stats_cpu_usage_average));
                }
            } else {
                toolbar.inflateMenu(R.menu.help);
            }
        } else {
            ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
            if (profileSession != null && profileSession.getState() == SessionState.PROFILING) {
                toolbar.inflateMenu(R.menu.profiling_stats);
            } else {
                toolbar.inflateMenu(R.menu.help);
            }
        }
        
        // The listener is set again on each rebuild and sends every toolbar item to
        // onOptionsItemSelected.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return StatsActivity.this.onOptionsItemSelected(item);
            }
        });
    }

    public void showHelp() {
        // Picks a title and body pair by the current tag; a tag matching none of the three tab
        // names shows nothing.
        String currentTab = getTabHost().getCurrentTabTag();
        if (currentTab != null) {
            if (currentTab.equalsIgnoreCase(getResources().getString(R.string.stats_system))) {
                TrepnUtils.showAlert(
                        this,
                        getResources()
                                .getString(R.string.help_dialog_advanced_stats_system_title),
                        getResources().getString(R.string.help_dialog_advanced_stats_system));
            } else if (currentTab.equalsIgnoreCase(getResources().getString(R.string.stats_cpu))) {
                TrepnUtils.showAlert(this,
                        getResources()
                                .getString(R.string.help_dialog_advanced_stats_apps_cpu_usage_title),
                        getResources().getString(R.string.help_dialog_advanced_stats_apps_cpu_usage));
            } else if (currentTab.equalsIgnoreCase(getResources().getString(R.string.stats_network))) {
                TrepnUtils.showAlert(
                        this,
                        getResources()
                                .getString(R.string.help_dialog_advanced_stats_apps_network_usage_title),
                        getResources().getString(R.string.help_dialog_advanced_stats_apps_network_usage));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Tabs are built first and tab 0 (system) is selected before the change listener is
        // attached, so this initial selection cannot call updateOptionsMenu.
        initLayout();
        getTabHost().setCurrentTab(0);
        getTabHost().setOnTabChangedListener(new OnTabChangeListener() {
            public void onTabChanged(String tab) {
                updateOptionsMenu();
            }
        });
        
        // Registered for the whole lifetime; unregistered only in onDestroy, so events are
        // received even while paused.
        UiEventBus.getCallbacks().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The loop cleanup repeats onPause's; after a normal pause, updateLoop is already null
        // here.
        UiEventBus.getCallbacks().unregister(this);

        if (updateLoop != null) {
            if (updateLoop.isRunning()) {
                updateLoop.stop();
            }
            updateLoop = null;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, including ids not listed.
        switch (item.getItemId()) {
            case R.id.menu_help_id:
                showHelp();
                break;

            // Flips the same preference and title as the CPU tab's own handler, but no REFRESH
            // event is posted from here.
            case R.id.menu_cpu_usage_view_type:
                boolean showAverage = AppPreferences.getInstance().isShowAveragePerAppCpu(this);
                AppPreferences.getInstance().setShowAveragePerAppCpu(this, !showAverage);
                if (!showAverage) {
                    item.setTitle(getString(R.string.stats_cpu_usage_instantaneous));
                } else {
                    item.setTitle(getString(R.string.stats_cpu_usage_average));
                }
                break;
            case R.id.menu_stop_profiling_id:
                // STOPPING is set on the session's state only while profiling; the activity
                // finishes either way.
                ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
                if (profileSession != null && profileSession.getState() == SessionState.PROFILING) {
                    profileSession.getState().setAction(SessionAction.STOPPING);
                }
                finish();
                break;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared first, so REFRESH events that arrive during the rest of the pause are ignored.
        visible = false;

        // The manager's refresh thread is stopped without checking the session state, unlike
        // onResume, which starts it only while profiling.
        ProfilingManager.getInstance().stopRefreshThread();

        // The loop is dropped because stop never resets its flag; a stopped instance run again
        // would exit at once, so the next onResume needs a new one.
        if (updateLoop != null) {
            if (updateLoop.isRunning()) {
                updateLoop.stop();
            }
            updateLoop = null;
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        LinearLayout root = (LinearLayout) this.findViewById(R.id.settings_content);
        // The parent is passed so the toolbar gets layout params, attachToRoot is false, and
        // addView at index 0 places the toolbar above the existing content.
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, root, false);
        toolbar.setTitle(TrepnUtils.getActivityTitle(this));
        root.addView(toolbar, 0); 
        
        // The navigation icon closes the screen.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        
        // First real menu build; earlier calls returned early without a toolbar.
        updateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        visible = true;
        ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
        // The screen closes unless a session is profiling or analyzing. finish only schedules
        // closing, so the remaining steps still run in that case.
        if (profileSession == null
                || (profileSession.getState() != SessionState.PROFILING && profileSession
                        .getState() != SessionState.ANALYZING)) {
            finish();
        }

        // The refresh thread runs only while profiling; an analyzing session does not start it.
        if (profileSession != null && profileSession.getState() == SessionState.PROFILING) {
            ProfilingManager.getInstance().startRefreshThread();
        }

        if (updateLoop == null) {
            updateLoop = new UpdateLoopRunnable(this);
        }
        
        // A new thread starts on each resume. Because onPause nulls the loop, each resume normally
        // runs a fresh instance whose flag is still true.
        new Thread(updateLoop).start();
    }

}
