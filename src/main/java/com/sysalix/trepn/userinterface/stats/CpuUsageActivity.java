/*
 * Per-app CPU tab of the statistics screen: AppUsageActivity supplies the list and sorting, while
 * this subclass picks the CPU sort modes and formats each app's power as either its average or its
 * latest value, depending on a stored preference. A menu item flips that preference and posts a
 * REFRESH event on UiEventBus. While resumed, this activity is registered on the bus and re-sorts
 * its list on each REFRESH. The menu offers the toggle only while the session is profiling and
 * shows help otherwise.
 */
package com.sysalix.trepn.userinterface.stats;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sysalix.trepn.R;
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

import java.text.NumberFormat;

public class CpuUsageActivity extends AppUsageActivity implements
        UiEventListener {

    @Override
    protected String formatValue(AppStats stat) {
        // Exactly one fractional digit, so 12 becomes "12.0" and 3.456 becomes "3.5". Grouping and
        // the decimal sign follow the default locale.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);

        // The preference is read on every call, so a toggle takes effect on the next formatting
        // pass.
        if (AppPreferences.getInstance().isShowAveragePerAppCpu(this)) {
            return formatter.format(stat.getAveragePower());
        } else {
            return formatter.format(stat.getLastPower());
        }
    }

    public void onEvent(UiEvent event) {
        // Null events and any state other than REFRESH are ignored. The bus may call from a
        // background thread, so the list is re-sorted on the UI thread.
        if (event != null && event.getState() == UiEventType.REFRESH) {
            runOnUiThread(new Runnable() {
                public void run() {
                    resortApps();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so a tab that is not in front does not re-sort
        // on refreshes.
        UiEventBus.getCallbacks().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UiEventBus.getCallbacks().unregister(this);
    }

    @Override
    public void onNotify(Object event) {
        // Bus entry point; the cast throws ClassCastException for any posted object that is not a
        // UiEvent.
        onEvent((UiEvent) event);
    }

    @Override
    protected SortMode getPageSortMode() {
        return SortMode.CPU_USAGE;
    }

    @Override
    protected SortMode getColumnSortMode() {
        return SortMode.CPU_APPLICATION;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_cpu_usage_view_type:
                boolean showAverage = AppPreferences.getInstance().isShowAveragePerAppCpu(this);
                AppPreferences.getInstance().setShowAveragePerAppCpu(this, !showAverage);
                if (!showAverage) {
                    item.setTitle(getString(R.string.stats_cpu_usage_instantaneous));
                } else {
                    item.setTitle(getString(R.string.stats_cpu_usage_average));
                }

                UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.REFRESH));
                break;

            default:
                // Other ids go to the superclass, and its result is returned unchanged.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();

        MenuInflater inflater = this.getMenuInflater();
        ProfileSession profileSession = ProfilingManager.getInstance().getProfileData();
        if (profileSession != null && profileSession.getState() == SessionState.PROFILING) {
            inflater.inflate(R.menu.profiling_cpu_usage, menu);

            MenuItem item = menu.findItem(R.id.menu_cpu_usage_view_type);
            // Same title rule as the toggle handler: the title names the mode not currently in
            // use.
            if (AppPreferences.getInstance().isShowAveragePerAppCpu(this)) {
                item.setTitle(getString(R.string.stats_cpu_usage_instantaneous));
            } else {
                item.setTitle(getString(R.string.stats_cpu_usage_average));
            }
        } else {
            inflater.inflate(R.menu.help, menu);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysalix.trepn.userinterface.appusage.AppUsageActivity#showsToolbar()
     */
    @Override
    protected boolean showsToolbar() {
        // This tab asks for no toolbar of its own; StatsActivity adds one in onPostCreate.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysalix.trepn.userinterface.appusage.AppUsageActivity#getToolbarTitle()
     */
    @Override
    protected String getToolbarTitle() {
        // Empty because no toolbar is requested.
        return "";
    }
}
