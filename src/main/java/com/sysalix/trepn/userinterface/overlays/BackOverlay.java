package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.utilities.userinterface.TwoFingerGestureDetector;

/**
 * Overlay showing a back button
 *
 */
public class BackOverlay extends OverlayBaseView {
  /**
   * Public so the gesture listener can clear its pressed look during a drag. Stays null if the
   * layout has no overlay_back view.
   */
  public ImageButton backButton;
  /**
   * Set in initialize and returned by getGestureDetectorNoSingleTap, so it is null before
   * initialize runs.
   */
  public GestureDetector gestureDetectorNoSingleTap;

  public BackOverlay(Context context) {
    super(context);
  }

  /**
   * Initialize overlay UI.
   */
  @Override
  protected void initialize() {
    super.initialize();

    LayoutInflater inflater = (LayoutInflater) this.getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the layout is attached only by addView below.
    LinearLayout layout = (LinearLayout) inflater.inflate(
        R.layout.overlay_back, null);

    backButton = (ImageButton) layout.findViewById(R.id.overlay_back);
    // If the layout has no back button, no click listener is set, and later code checks for null.
    if (backButton != null) {
      backButton.setOnClickListener(new BackOverlayClickListener(this));
    }

    addView(layout);
    // This overlay turns off its minimize checkbox.
    setMinimizeCheckboxEnabled(false);

    // Two-finger detector with the back listener, so a drag also clears the button's pressed
    // state.
    gestureDetectorNoSingleTap = new TwoFingerGestureDetector(getContext(),
        new BackOverlayGestureListener(this));
  }

  /**
   * Draw the overlay background.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    drawBackground(canvas);
  }

  /**
   * Not used by this overlay.
   */
  @Override
  public void bindDataPoint(Sensor sensor,
      TimedEvent event) {
  }

  /**
   * Check if a specific data point ID is visible
   * @param datapointId The data point ID
   * @return True if the data point is visible
   */
  @Override
  public boolean isDataPointEnabled(int datapointId) {
    // This overlay binds no data, so every data point ID reports as not visible.
    return false;
  }

  /**
   * Get the gesture detector used without single tap handling.
   * @return The two-finger gesture detector
   */
  @Override
  public GestureDetector getGestureDetectorNoSingleTap() {
    return gestureDetectorNoSingleTap;
  }

  /**
   * @return Get normal-size height of overlay
   */
  @Override
  protected float getOverlayHeightNormal() {
    // Each size reads its own overlay_back dimension resource. getDimension returns pixels for the
    // current display.
    return getResources().getDimension(R.dimen.overlay_back_height_normal);
  }

  /**
   * @return Get normal-size width of overlay
   */
  @Override
  protected float getOverlayWidthNormal() {
    return getResources().getDimension(R.dimen.overlay_back_width_normal);
  }

  /**
   * @return Get small-size height of overlay
   */
  @Override
  protected float getOverlayHeightSmall() {
    return getResources().getDimension(R.dimen.overlay_back_height_small);
  }

  /**
   * @return Get small-size width of overlay
   */
  @Override
  protected float getOverlayWidthSmall() {
    return getResources().getDimension(R.dimen.overlay_back_width_small);
  }

  /**
   * @return Get large-size height of overlay
   */
  @Override
  protected float getOverlayHeightLarge() {
    return getResources().getDimension(R.dimen.overlay_back_height_large);
  }

  /**
   * @return Get large-size width of overlay
   */
  @Override
  protected float getOverlayWidthLarge() {
    return getResources().getDimension(R.dimen.overlay_back_width_large);
  }

  /**
   * @return Get x-large-size height of overlay
   */
  @Override
  protected float getOverlayHeightXLarge() {
    return getResources().getDimension(R.dimen.overlay_back_height_xlarge);
  }

  /**
   * @return Get x-large-size width of overlay
   */
  @Override
  protected float getOverlayWidthXLarge() {
    return getResources().getDimension(R.dimen.overlay_back_width_xlarge);
  }

  /**
   * @return Get xx-large-size height of overlay
   */
  @Override
  protected float getOverlayHeightXXLarge() {
    return getResources().getDimension(R.dimen.overlay_back_height_xxlarge);
  }

  /**
   * @return Get xx-large-size width of overlay
   */
  @Override
  protected float getOverlayWidthXXLarge() {
    return getResources().getDimension(R.dimen.overlay_back_width_xxlarge);
  }

  /**
   * @return Get undefined-size height of overlay
   */
  @Override
  protected float getOverlayHeightUndefined() {
    return getResources().getDimension(R.dimen.overlay_back_height_undefined);
  }

  /**
   * @return Get undefined-size width of overlay
   */
  @Override
  protected float getOverlayWidthUndefined() {
    return getResources().getDimension(R.dimen.overlay_back_width_undefined);
  }
}
