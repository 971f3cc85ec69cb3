/*
 * Graph overlay settings that reuse GraphOverlayPreferences unchanged. Both constructors simply
 * pass their arguments on to it.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

public class NetworkTrafficGraphOverlayPreferences extends GraphOverlayPreferences {
    public NetworkTrafficGraphOverlayPreferences(Context context) {
        super(context);
    }

    public NetworkTrafficGraphOverlayPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
