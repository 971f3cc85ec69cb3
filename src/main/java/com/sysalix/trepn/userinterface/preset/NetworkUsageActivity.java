/*
 * Gives PresetActivity the network usage title through getAppTitle.
 */
package com.sysalix.trepn.userinterface.preset;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventListener;

public class NetworkUsageActivity extends PresetActivity implements UiEventListener {
    @SuppressWarnings("unused")
    private static final String TAG = NetworkUsageActivity.class.getSimpleName();

    /**
     * Adds nothing and defers to the parent's setup.
     */
    @Override
    public void setupView() {
        super.setupView();
    }

    @Override
    public String getAppTitle() {
        return getString(R.string.preset_network_usage);
    }
}
