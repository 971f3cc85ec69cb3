/*
 * Per-app network tab: it reuses the AppUsageActivity list with the network sort modes and shows
 * each app's total activity with one decimal digit. It has no menu or event-bus handling of its
 * own.
 */
package com.sysalix.trepn.userinterface.stats;

import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.userinterface.appusage.AppUsageActivity;
import com.sysalix.trepn.userinterface.appusage.SortMode;

import java.text.NumberFormat;

public class NetworkUsageActivity extends AppUsageActivity {

    @Override
    protected String formatValue(AppStats stat) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        formatter.setMinimumFractionDigits(1);

        // Divides by 1000.0f before formatting, so a total of 12345 shows as "12.3" and 999 as
        // "1.0".
        return formatter.format(stat.getTotalActivity() / 1000.0f);
    }

    @Override
    protected SortMode getPageSortMode() {
        return SortMode.NETWORK_USAGE;
    }

    @Override
    protected SortMode getColumnSortMode() {
        return SortMode.NETWORK_APPLICATION;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysalix.trepn.userinterface.appusage.AppUsageActivity#showsToolbar()
     */
    @Override
    protected boolean showsToolbar() {
        // No toolbar of its own; the hosting StatsActivity provides one.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysalix.trepn.userinterface.appusage.AppUsageActivity#getToolbarTitle()
     */
    @Override
    protected String getToolbarTitle() {
        return "";
    }

}
