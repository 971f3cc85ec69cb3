/*
 * Provides the settings panel for the "none" overlay type. Its only override looks up the
 * NoOverlay preview by view id on the first request, caches it through the parent's setter, and
 * returns the cached view on later calls.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.NoOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

public class NoOverlayPreferences extends AbstractOverlayPreferences {
    public NoOverlayPreferences(Context context) {
        super(context);
    }

    public NoOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            this.setOverlayPreview((NoOverlay)findViewById(R.id.preferences_overlay_none));
        }
        return super.getOverlayPreview();
    }
}
