/*
 * Base screen for per-app usage lists; subclasses choose the page and column sort modes, the
 * toolbar, and how a value is formatted. onCreate copies the current summary stats into apps,
 * builds one sort column with its header views and shows it. onResume starts a RefreshThread that
 * repeatedly posts UiRefreshTask, which adds new apps and re-sorts, and onPause stops it. The apps
 * list, adapter, columnViews and sortMode are shared with the adapter, the click listeners and the
 * refresh task. Toasts report when no apps are running or when per-app network stats are
 * unsupported.
 */
package com.sysalix.trepn.userinterface.appusage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.CpuPlatform;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AppUsageActivity extends android.support.v7.app.AppCompatActivity {
    static final String TAG = AppUsageActivity.class.getSimpleName();
    /**
     * Adapter of the selected column; sorting and change notices from the listener and the refresh
     * task go through it.
     */
    ArrayAdapter                adapter;
    /**
     * Shared list backing the adapter; guarded by its own monitor where it is read or filled here.
     */
    final ArrayList             apps            = new ArrayList();
    ViewGroup[]                 columnViews;
    private final ArrayList     columns         = new ArrayList();
    private boolean             noAppsToastShown     = false;
    private boolean             noSupportToastShown  = false;
    private ListView            listView;
    private RefreshThread       refreshThread;
    /**
     * Mode currently used for sorting; set by populateHeaders for the selected header and replaced
     * by each header click.
     */
    SortMode                    sortMode;

    /**
     * Clears all header labels and arrows, then writes one label per mode and attaches a click
     * listener. Only the mode at index selected becomes sortMode and shows a downward arrow.
     */
    private void populateHeaders(ArrayList modes, int selected) {
        for(ViewGroup column : this.columnViews) {
            TextView label = (TextView) column.findViewById(R.id.text1);
            ImageView arrow = (ImageView) column.findViewById(R.id.image1);
            label.setText("");
            if(arrow != null) {
                // Invisible, so the arrow keeps its space and the header text does not shift.
                arrow.setVisibility(View.INVISIBLE);
            }
        }

        int count = modes.size();

        for(int index = 0; index < count; ++index) {
            // The first mode takes the first column, the others fill the columns from the end.
            int columnIndex;
            if(index == 0) {
                columnIndex = index;
            } else {
                // With two modes and two columns, index 0 lands in column 0 and index 1 in column
                // 2 - 1 = 1; a third mode would land in column 0 again.
                columnIndex = 2 - index;
            }

            SortMode mode = (SortMode) modes.get(index);
            TextView label = (TextView) this.columnViews[columnIndex].findViewById(R.id.text1);
            ImageView arrow = (ImageView) this.columnViews[columnIndex].findViewById(R.id.image1);
            label.setText(mode.getLabel());
            if(index == selected) {
                this.sortMode = mode;
                arrow.setImageResource(R.drawable.contextual_sort_down_fff);
                arrow.setVisibility(View.VISIBLE);
            }

            this.columnViews[columnIndex].setOnClickListener(new SortClickListener(this, mode, arrow));
        }
    }

    /**
     * Builds the single column: its adapter over apps, columnId 1, and two modes in order, the
     * column mode then the page mode. Since populateHeaders gets columnId 1 as the selected index,
     * the page mode is the one marked and used for sorting at start.
     */
    private void addCpuUsageColumn() {
        AppListAdapter listAdapter = new AppListAdapter(this, this, R.layout.preset_cpu_usage_item, R.id.list_item_application,
                this.apps);
        SortColumn column = new SortColumn("CPU Usage", listAdapter, 1);
        this.sortMode = this.getPageSortMode();
        column.addComparator(this.getColumnSortMode());
        column.addComparator(this.sortMode);
        this.columns.add(column);
    }

    protected abstract String formatValue(AppStats stats);

    /**
     * Positions outside the column list are ignored.
     */
    public void selectColumn(int position) {
        if(position >= 0 && position < this.columns.size()) {
            SortColumn column = (SortColumn) this.columns.get(position);
            this.populateHeaders(column.getComparators(), column.getColumnId());
            this.adapter = column.getAdapter();
            // A network page with no per-UID stats during profiling gets a toast and returns
            // before the list is given an adapter. The flag set here also stops updateNoAppsToast
            // from showing its own toast.
            if(this.getPageSortMode() == SortMode.NETWORK_USAGE && !CpuPlatform.getInstance().hasUidStats() &&
                    ProfilingManager.getInstance().getProfileData().getState() == SessionState.PROFILING) {
                if(TrepnUtils.showToast(this,
                        this.getString(R.string.toast_no_support_per_app_network_stats))) {
                    this.noSupportToastShown = true;
                }

                return;
            }

            this.listView.setAdapter(column.getAdapter());
        }

    }

    /**
     * Shows the no-apps toast once while the summary cache is empty and hides it once apps appear.
     * A flag changes only when showToast or hideToast reports success, so a failed call is tried
     * again on the next refresh.
     */
    public void updateNoAppsToast() {
        if(!this.noSupportToastShown) {
            AppStatsCache cache = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();
            cache.lockRead();
            boolean empty = cache.getLock().isEmpty();
            cache.unlockRead();
            if(empty && !this.noAppsToastShown) {
                if(TrepnUtils.showToast(this, this.getString(R.string.toast_no_applications_running))) {
                    this.noAppsToastShown = true;
                }

                return;
            }

            if(!empty && this.noAppsToastShown && TrepnUtils.hideToast(this)) {
                this.noAppsToastShown = false;
            }
        }

    }

    protected Comparator getComparator() {
        return this.sortMode.getComparator();
    }

    /**
     * Re-sorts the adapter by the current mode, reversing the comparator when that mode is
     * descending.
     */
    public void resortApps() {
        this.adapter.notifyDataSetChanged();
        if(this.sortMode.isDescending()) {
            this.adapter.sort(Collections.reverseOrder(this.getComparator()));
        } else {
            this.adapter.sort(this.getComparator());
        }
    }

    protected abstract SortMode getPageSortMode();

    protected abstract SortMode getColumnSortMode();

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.preset_cpu_usage_monitor);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        if(toolbar != null) {
            if(!this.showsToolbar()) {
                toolbar.setVisibility(View.GONE);
            } else if(AppPreferences.getInstance().isAdvancedMode(this)) {
                TrepnUtils.setupToolbar(this);
            } else {
                toolbar.setTitle(this.getToolbarTitle());
                this.setSupportActionBar(toolbar);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        this.updateNoAppsToast();
        // Sort directions live on the shared enum constants, so each new screen resets them to
        // ascending.
        SortMode[] modes = SortMode.values();
        for(SortMode mode : modes) {
            mode.setDescending(false);
        }

        SensorMonitor.getInstance().refresh(this);
        // Copies the current summary stats into apps under both the list monitor and the cache
        // read lock.
        synchronized(this.apps) {
            AppStatsCache cache = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();
            cache.lockRead();
            this.apps.addAll(cache.getLock());
            cache.unlockRead();
        }

        this.listView = (ListView) this.findViewById(android.R.id.list);
        this.columnViews = new ViewGroup[2];
        View header = this.findViewById(R.id.header);
        this.columnViews[0] = (ViewGroup) header.findViewById(R.id.title1);
        this.columnViews[1] = (ViewGroup) header.findViewById(R.id.title3);
        // columnViews must be set before these calls, since selectColumn fills the headers through
        // populateHeaders.
        this.addCpuUsageColumn();
        this.selectColumn(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_stop_profiling_id:
                ProfileSession session = ProfilingManager.getInstance().getProfileData();
                if(session != null && session.getState() == SessionState.PROFILING) {
                    // Only a running session is asked to stop; the screen closes either way.
                    session.getState().setAction(SessionAction.STOPPING);
                }

                // The stop item is reported as handled; other items go to the superclass.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.refreshThread != null) {
            if(this.refreshThread.isRunning()) {
                this.refreshThread.stop();
            }

            // Dropped so that onResume builds a fresh RefreshThread, whose running flag starts
            // true.
            this.refreshThread = null;
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on each preparation so the menu follows the session: the profiling stats menu
        // while profiling, otherwise help.
        menu.clear();
        MenuInflater inflater = this.getMenuInflater();
        ProfileSession session = ProfilingManager.getInstance().getProfileData();
        if(session != null && session.getState() == SessionState.PROFILING) {
            inflater.inflate(R.menu.profiling_stats, menu);
        } else {
            inflater.inflate(R.menu.help, menu);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses a runnable still held from before, else makes one; each resume then starts a new
        // Thread running it.
        if(this.refreshThread == null) {
            this.refreshThread = new RefreshThread(this);
        }

        (new Thread(this.refreshThread)).start();
    }

    protected abstract boolean showsToolbar();

    protected abstract String getToolbarTitle();
}
