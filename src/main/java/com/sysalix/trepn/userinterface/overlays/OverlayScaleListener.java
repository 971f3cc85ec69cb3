package com.sysalix.trepn.userinterface.overlays;

import android.view.MotionEvent;

import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.userinterface.overlays.events.OverlayAction;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEvent;
import com.sysalix.trepn.userinterface.overlays.events.OverlayEventHub;

/**
 * Manager for zooming controls around the window overlay
 *
 * Watches for a change direction and fires events posted to interested UIs
 *
 */
class OverlayScaleListener extends OverlayGestureBaseListener {
  // Zoom disabled until loaded from the settings
  private boolean zoomEnabled = false;

  /**
   * The zoom setting is read once here, so later changes to it do not reach this listener.
   */
  public OverlayScaleListener(OverlayBaseView overlay) {
    super(overlay);

    // Load the enabled/disabled state of the zoom
    zoomEnabled = AppPreferences.getInstance().getGeneralSettings()
        .isZoomEnabled();
  }

  /**
   * Called when the overlay scale gesture ends. Reset the unit scale.
   */
  @Override
  public void onGestureEnd() {
    overlay.unitScale = 1.0f;
  }

  /**
   * Called when the overlay scale gesture starts. Reset the unit scale.
   *
   */
  @Override
  public void onGestureStart(float x, float y) {
    overlay.unitScale = 1.0f;
  }

  /**
   * Called when the overlay is being zoomed, fire event if it has reached a new
   * zoom level
   *
   */
  @Override
  public void onGestureChange(float newLeft, float newRight, float prevLeft, float prevRight) {
    if (!zoomEnabled) {
      return;
    }

    // Example: newRight - newLeft = 130 and prevRight - prevLeft = 100 give a factor of 1.3.
    // Starting from 1.0, unitScale becomes 1.3, which is over 1.2, so FULL_SCREEN is posted.
    float prevLen = prevRight - prevLeft;
    float newLen = newRight - newLeft;

    // Guards the division below. A zero span leaves unitScale unchanged.
    if (prevLen == 0) {
      return;
    }

    // Keep track of the unit scale, this is used to know if the overlay
    // has reached a new zoom level.
    overlay.unitScale *= newLen / prevLen;

    // The scale still builds up while minimized, but no event is posted.
    if (overlay.isMinimized()) {
      return;
    }

    // Check the size of the overlay and fire off an event if we have reached
    // a new zoom level
    if (overlay.unitScale > 1.2f) {
      // Above 1.2 posts FULL_SCREEN, and 0.8 or below posts WINDOWED. Between them nothing fires.
      // unitScale is not reset after posting, so each later change past a threshold posts again
      // until the gesture ends.
      overlay.locationChanged = true;
      OverlayEventHub.getCallbacks().notifyCallbacks(
          new OverlayEvent(overlay.getOverlayId(),
              OverlayAction.FULL_SCREEN));
    } else if (overlay.unitScale <= 0.8f) {
      overlay.locationChanged = true;
      OverlayEventHub.getCallbacks().notifyCallbacks(
          new OverlayEvent(overlay.getOverlayId(),
              OverlayAction.WINDOWED));
    }
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    // A double tap is sent to the overlay's handleSingleTap.
    return overlay.handleSingleTap(e);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    // Same drag handling as the base class.
    return overlay.handleDrag(e1, e2, distanceX, distanceY);
  }
}
