/*
 * Toggles a legend series' hidden flag when its row is clicked, redraws the drawer and the list,
 * and posts a REFRESH event so other views update.
 */
package com.sysalix.trepn.userinterface.graph;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventType;

class LegendItemClickListener implements ListView.OnItemClickListener {

    final LegendSlidingDrawer drawer;
    private final ListView listView;

    LegendItemClickListener(LegendSlidingDrawer drawer, ListView listView) {
        this.drawer = drawer;
        this.listView = listView;
    }

    /**
     * Looks the series up by item id rather than by position; ArrayAdapter reports an item's id as
     * its position.
     */
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        drawer.adapter.getSensorAt((int) id).toggleHidden();
        drawer.postInvalidate();
        listView.invalidateViews();
        UiEventBus.getCallbacks().notifyCallbacks(new UiEvent(UiEventType.REFRESH));
    }

}
