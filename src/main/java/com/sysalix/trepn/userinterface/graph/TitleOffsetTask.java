package com.sysalix.trepn.userinterface.graph;

import android.view.Window;

/**
 * A Runnable used to pass the title bar offset to the graph in the graph activity
 */
class TitleOffsetTask implements Runnable {
    final GraphActivity activity;

    TitleOffsetTask(GraphActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the top of the content view and passes it to the graph as the title bar offset
     */
    @Override
    public void run() {
        Window window = activity.getWindow();
        // Skipped when the activity has no window or no graph host yet, so running early does not
        // dereference null.
        if (window != null && activity.graphView != null) {
            // The top of the content view, in pixels, is passed as the offset.
            final int oldTitleBarBottom = window.findViewById(android.R.id.content).getTop();
            activity.graphView.setTitleBarOffset(oldTitleBarBottom);
        }
    }
}
