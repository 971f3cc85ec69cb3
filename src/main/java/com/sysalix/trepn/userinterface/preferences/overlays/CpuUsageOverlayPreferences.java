/*
 * Settings panel for the CPU usage overlay. It always reports the single id -3 as the data point
 * to select. On the first getOverlayPreview call it finds the CPU usage view by id, stores it
 * through the base class, and returns that stored view on later calls.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.CpuUsageOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

public class CpuUsageOverlayPreferences extends AbstractOverlayPreferences {
    public CpuUsageOverlayPreferences(Context context) {
        super(context);
    }

    public CpuUsageOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] getDataPointsToSelect() {
        return new int[] { -3 };
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            CpuUsageOverlay view = (CpuUsageOverlay) findViewById(R.id.overlay_cpu_usage);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }
}
