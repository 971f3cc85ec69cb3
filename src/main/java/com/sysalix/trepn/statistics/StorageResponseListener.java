/*
 * Takes query results from storage and merges their rows into the statistics cache as sensor lines
 * and their extra lines as profiling lines. It then trims everything to the current TIME window
 * and asks the UI to refresh. ProfilingManager registers this listener before each fetch and
 * replaces it on reset.
 */
package com.sysalix.trepn.statistics;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.export.QueryResult;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StoreListener;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;

class StorageResponseListener implements StoreListener {

    final ProfilingManager outer;

    StorageResponseListener(final ProfilingManager inOuter) {
        outer = inOuter;
    }

    public void handleStorageResponse(final QueryResult resp) {
        // A null result, or one without rows, is logged and dropped with no refresh.
        if (null == resp) {
            TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Received null response from storage.");
            return;
        }

        if (resp.getRows() == null) {
            TrepnLog.logDebugFormatted(ProfilingManager.TAG, "Response from storage has null datalines.");
            return;
        }

        outer.getStatisticsCache().addSensorLines(resp.getRows());
        // The extra lines may be null, in which case addProfilingLines does nothing.
        outer.getStatisticsCache().addProfilingLines(resp.getExtra());
        // The trim follows the merge because the three-argument fetchRange asks storage for a
        // range padded on both sides of the view.
        outer.getStatisticsCache().setRange(MetricType.TIME.getCurrentMin(), MetricType.TIME.getCurrentMax());

        UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.REFRESH));
    }

    @Override
    public void onNotify(final Object o) {
        // The notifier must pass QueryResult objects, since any other type fails the cast.
        this.handleStorageResponse((QueryResult) o);
    }

    public boolean register() {
        return StorageManager.getCallbacks().register(this);
    }

    public boolean unregister() {
        return StorageManager.getCallbacks().unregister(this);
    }

    /**
     * Storage has one subscription for query results and updates, so this is register() again.
     */
    public boolean registerForUpdates() {
        return StorageManager.getCallbacks().register(this);
    }
}
