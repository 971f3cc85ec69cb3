/*
 * Click handler for an overlay's minimize toggle: it minimizes the overlay when the toggle is
 * unchecked and clears its pressed-once state.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.view.View;

class OverlayMinimizeListener implements View.OnClickListener {
  final OverlayBaseView overlay;

  OverlayMinimizeListener(OverlayBaseView overlay) {
    this.overlay = overlay;
  }

  /**
   * Hide or display the overlay
   */
  @Override
  public void onClick(View v) {
    overlay.setMinimized(!overlay.toggleButton.isChecked());
    overlay.setPressedOnce(false);
  }
}
