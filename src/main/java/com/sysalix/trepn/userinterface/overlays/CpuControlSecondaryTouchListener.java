package com.sysalix.trepn.userinterface.overlays;

import android.view.MotionEvent;
import android.view.View;

class CpuControlSecondaryTouchListener implements View.OnTouchListener {
  final CpuControlGraphOverlay overlay;

  CpuControlSecondaryTouchListener(CpuControlGraphOverlay overlay) {
    this.overlay = overlay;
  }

  /**
   * Pass the touch to the checkbox, then redirect the gesture through the
   * overlay framework for the entire overlay.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Must run before setLocation below, because the checkbox needs coordinates relative to
    // itself.
    overlay.governorModeCheckBox.onTouchEvent(event);
    // Converts checkbox-relative coordinates to parent-relative ones. For example, x 10 in a
    // checkbox at left 40 becomes 50.
    event.setLocation(v.getLeft() + event.getX(), v.getTop() + event.getY());
    return overlay.dispatchTouch(event, false);
  }
}
