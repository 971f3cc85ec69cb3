/*
 * Expand listener that sets auto-start to false in the profiling manager's current profile data
 * and switches the toggle icon to the expand image, the reverse of the collapse action.
 */
package com.sysalix.trepn.userinterface.graph;

import android.widget.ImageView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;

class ExpandAction implements OnExpandListener {

    final GraphActivity activity;
    private final ImageView icon;

    ExpandAction(GraphActivity activity, ImageView icon) {
        this.activity = activity;
        this.icon = icon;

    }

    /**
     * Run expand logic
     * 
     */
    @Override
    public void onExpand() {
        ProfilingManager.getInstance().getProfileData().setAutoStart(false);
        icon.setImageResource(R.drawable.contextual_expand_fff);
    }

}
