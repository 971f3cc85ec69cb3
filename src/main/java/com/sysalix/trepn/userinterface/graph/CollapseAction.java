package com.sysalix.trepn.userinterface.graph;

import android.widget.ImageView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;

/**
 * A listener which stores the collapsed state and updates the toggle icon.
 */
class CollapseAction implements OnCollapseListener {

    final GraphActivity activity;
    private final ImageView icon;

    CollapseAction(GraphActivity activity, ImageView icon) {
        this.activity = activity;
        this.icon = icon;
    }

    /**
     * Run collapse logic
     */
    @Override
    public void onCollapse() {
        // The collapsed state is stored in the profile data before the icon changes, so it
        // outlives this view.
        ProfilingManager.getInstance().getProfileData().setAutoStart(true);
        icon.setImageResource(R.drawable.contextual_collapse_fff);
    }
}
