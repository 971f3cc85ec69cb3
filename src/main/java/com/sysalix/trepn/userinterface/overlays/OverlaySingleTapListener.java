package com.sysalix.trepn.userinterface.overlays;

import android.view.MotionEvent;

/**
 * Overlay gesture listener for a single tap
 *
 */
public class OverlaySingleTapListener extends OverlayScaleListener {
  /*
   * The overlay gesture listener will call the handleTap method on
   * the overlay when someone taps on it.
   */
  protected OverlaySingleTapListener(OverlayBaseView overlay) {
    super(overlay);
  }

  /**
   * Callback for when the overlay has been touched
   */
  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    // Called only after the detector rules out a double tap.
    return overlay.handleTap(e);
  }
}
