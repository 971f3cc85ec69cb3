/*
 * Touch handler for the CPU enable checkbox: each event goes to the checkbox first, then to the
 * overlay's dispatchTouch, whose result is returned.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.view.MotionEvent;
import android.view.View;

class CpuControlTouchListener implements View.OnTouchListener {
  final CpuControlGraphOverlay overlay;

  CpuControlTouchListener(CpuControlGraphOverlay overlay) {
    this.overlay = overlay;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    overlay.cpuEnableCheckBox.onTouchEvent(event);
    return overlay.dispatchTouch(event, false);
  }
}
