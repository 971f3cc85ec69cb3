/*
 * Settings panel for the mobile data usage overlay. It always reports the single id -3 as the data
 * point to select. On the first getOverlayPreview call it finds the mobile data usage view by id
 * and stores it through the base class, and later calls return the stored view.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.MobileDataUsageOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

public class MobileDataUsageOverlayPreferences extends AbstractOverlayPreferences {
    public MobileDataUsageOverlayPreferences(Context context) {
        super(context);
    }

    public MobileDataUsageOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] getDataPointsToSelect() {
        return new int[] { -3 };
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            MobileDataUsageOverlay view = (MobileDataUsageOverlay) findViewById(R.id.overlay_mobile_data_usage);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }

}
