/*
 * Settings panel for the heterogeneous overlay that adds only its preview. The first
 * getOverlayPreview call finds the heterogeneous view by id and stores it through the base class,
 * and every later call returns that stored view.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.HeterogeneousOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

public class HeterogeneousOverlayPreferences extends AbstractOverlayPreferences {
    public HeterogeneousOverlayPreferences(Context context) {
        super(context);
    }

    public HeterogeneousOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            HeterogeneousOverlay view = (HeterogeneousOverlay) findViewById(R.id.overlay_heterogeneous);
            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }
}
