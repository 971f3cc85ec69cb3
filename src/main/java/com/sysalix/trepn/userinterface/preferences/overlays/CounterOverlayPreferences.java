/*
 * Settings panel for the counter overlay that adds only its preview. The first getOverlayPreview
 * call finds the counter view by id and stores it through the base class, and later calls return
 * the stored view.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.CounterOverlay;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;

public class CounterOverlayPreferences extends AbstractOverlayPreferences {
    public CounterOverlayPreferences(Context context) {
        super(context);
    }

    public CounterOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected OverlayBaseView getOverlayPreview() {
        if (super.getOverlayPreview() == null) {
            CounterOverlay view = (CounterOverlay) findViewById(R.id.preferences_overlay_counter);

            setOverlayPreview(view);
        }

        return super.getOverlayPreview();
    }
}
