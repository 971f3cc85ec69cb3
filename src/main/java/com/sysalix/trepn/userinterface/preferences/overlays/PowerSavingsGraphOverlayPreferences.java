/*
 * Settings panel for the power-savings graph overlay that keeps the graph panel's behaviour. It
 * overrides only the preview lookup, casting the graph preview view to PowerSavingsGraphOverlay on
 * the first request and caching it for later calls.
 */
package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.util.AttributeSet;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.userinterface.overlays.PowerSavingsGraphOverlay;

public class PowerSavingsGraphOverlayPreferences
  extends GraphOverlayPreferences
{
  public PowerSavingsGraphOverlayPreferences(Context context)
  {
    super(context);
  }

  public PowerSavingsGraphOverlayPreferences(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected OverlayBaseView getOverlayPreview()
  {
    if (super.getOverlayPreview() == null) {
      setOverlayPreview((PowerSavingsGraphOverlay)findViewById(R.id.preferences_overlay_graph));
    }
    return super.getOverlayPreview();
  }
}
