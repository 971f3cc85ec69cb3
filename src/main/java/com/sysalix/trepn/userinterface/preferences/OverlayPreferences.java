/*
 * Activity that hosts the overlay settings tab. It builds its layout on every resume and again on
 * configuration change, not in onCreate. Each time, it inflates the overlays layout, hands itself
 * to the OverlayLayout and asks it to add its overlays. The view is therefore rebuilt from scratch
 * each time.
 */
package com.sysalix.trepn.userinterface.preferences;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.preferences.overlays.OverlayLayout;

public class OverlayPreferences extends Activity {

    private OverlayLayout overlayLayout;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.preferences_overlays);

        overlayLayout = (OverlayLayout) findViewById(R.id.preferences_overlays_window);
        overlayLayout.setActivity(this);

        if (overlayLayout != null) {
            overlayLayout.addOverlays();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        setContentView(R.layout.preferences_overlays);

        overlayLayout = (OverlayLayout) findViewById(R.id.preferences_overlays_window);
        overlayLayout.setActivity(this);

        if (overlayLayout != null) {
            overlayLayout.addOverlays();
        }
    }
}
