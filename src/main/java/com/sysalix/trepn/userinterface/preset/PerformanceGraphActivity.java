/*
 * Gives PresetActivity the performance graph title through getAppTitle and otherwise keeps the
 * parent's behaviour.
 */
package com.sysalix.trepn.userinterface.preset;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventListener;

public class PerformanceGraphActivity extends PresetActivity implements UiEventListener {
    @SuppressWarnings("unused")
    private static final String TAG = PerformanceGraphActivity.class.getSimpleName();

    @Override
    public String getAppTitle() {
        return getString(R.string.preset_performance_graph);
    }

    /**
     * Adds nothing beyond the parent's onCreate, and the NewApi suppression covers only this
     * override.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
