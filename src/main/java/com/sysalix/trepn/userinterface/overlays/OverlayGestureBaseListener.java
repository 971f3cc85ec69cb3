package com.sysalix.trepn.userinterface.overlays;

import android.view.MotionEvent;

import com.sysalix.trepn.utilities.userinterface.ScaleListener;

/**
* Gesture handling for a window overlay.
*
*/
public class OverlayGestureBaseListener extends ScaleListener {
  /**
   * Subclasses keep their own references to this same overlay.
   */
  final OverlayBaseView overlay;

  protected OverlayGestureBaseListener(OverlayBaseView overlay) {
    this.overlay = overlay;
  }

  /**
   * Called when a gesture must be handled, passing the gesture information to
   * the overlay
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    // The result of handleDrag is returned as whether the scroll was consumed.
    return overlay.handleDrag(e1, e2, distanceX, distanceY);
  }

  /**
   * The scale callbacks do nothing here, and subclasses override them to zoom.
   */
  @Override
  public void onGestureEnd() {
  }

  @Override
  public void onGestureStart(float x, float y) {
  }

  @Override
  public void onGestureChange(float newLeft, float newRight, float prevLeft, float prevRight) {
  }
}
