/*
 * Clears the back button's pressed state whenever the overlay is scrolled, then lets the base
 * listener drag the overlay.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.view.MotionEvent;

class BackOverlayGestureListener extends OverlayGestureBaseListener {
  final BackOverlay backOverlay;

  BackOverlayGestureListener(BackOverlay overlay) {
    super(overlay);
    this.backOverlay = overlay;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    // Null when the inflated layout had no back button.
    if (backOverlay.backButton != null) {
      backOverlay.backButton.setPressed(false);
    }

    return super.onScroll(e1, e2, distanceX, distanceY);
  }
}
