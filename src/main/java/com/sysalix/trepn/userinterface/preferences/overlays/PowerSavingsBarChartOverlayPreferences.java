/*
 * Settings panel for the power-savings bar chart overlay, keeping the bar chart panel's behaviour
 * and overriding only the preview lookup. On the first request it casts the view with the graph
 * preview id to PowerSavingsBarChartOverlay and caches it through the parent's setter.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.userinterface.overlays.PowerSavingsBarChartOverlay;

public class PowerSavingsBarChartOverlayPreferences extends BarChartOverlayPreferences {
    public PowerSavingsBarChartOverlayPreferences(Context context) {
        super(context);
    }

    public PowerSavingsBarChartOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            this.setOverlayPreview((PowerSavingsBarChartOverlay)findViewById(R.id.preferences_overlay_graph));
        }
        return super.getOverlayPreview();
    }
}
