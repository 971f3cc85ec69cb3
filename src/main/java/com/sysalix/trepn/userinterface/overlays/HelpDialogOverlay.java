package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.battery.Sensor;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.TimedEvent;

/**
 * Overlay used to display help dialogs
 *
 */
public class HelpDialogOverlay extends OverlayBaseView {

  public HelpDialogOverlay(Context context) {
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
    // Inflated with no parent and attached by addView at the end.
    LinearLayout dialog = (LinearLayout) inflater.inflate(
        R.layout.overlay_help_dialog, null);

    // When profile data is null, the layout's own title and message stay. The same value goes to
    // the OK listener, which checks for null.
    ProfileSession profilingSetting = ProfilingManager.getInstance()
        .getProfileData();
    TextView title = (TextView) dialog
        .findViewById(R.id.dialogTitle);
    TextView messageArea = (TextView) dialog.findViewById(R.id.message);
    // Text is set only when profile data and both views exist.
    if ((profilingSetting != null) && (title != null)
        && (messageArea != null)) {
      title.setText(profilingSetting.getPreset().getDialogTitle(getContext()));
      messageArea.setText(profilingSetting.getPreset().getModeHelpText(
          getContext()));
    }

    Button okButton = (Button) dialog.findViewById(R.id.ok);
    okButton.setOnClickListener(new HelpDialogOkListener(this,
        profilingSetting));

    Button disableButton = (Button) dialog.findViewById(R.id.no_show);
    disableButton.setOnClickListener(new HelpDialogNoShowListener(this));

    // The dialog is added before the checkbox is hidden.
    addView(dialog);
    // The help dialog shows no minimize checkbox.
    hideCheckbox();
  }

  /**
   * Dummy implementation
   */
  @Override
  public void bindDataPoint(Sensor sensor,
      TimedEvent event) {
    /*
     * This feature is not available on the help dialog.
     */
  }

  /**
   * Check if a specific data point ID is visible
   *
   * @param datapointId The data point ID
   * @return True if the data point is visible
   */
  @Override
  public boolean isDataPointEnabled(int datapointId) {
    /*
     * This feature is not available on the help dialog.
     */
    return false;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayHeightNormal() {
    // Every size getter here returns 0, whatever the screen size class.
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayWidthNormal() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayHeightSmall() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayWidthSmall() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayHeightLarge() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayWidthLarge() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayHeightXLarge() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayWidthXLarge() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayHeightXXLarge() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayWidthXXLarge() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayHeightUndefined() {
    return 0;
  }

  /**
   * Not used by the help dialog.
   *
   * @return Always 0
   */
  @Override
  protected float getOverlayWidthUndefined() {
    return 0;
  }

  /**
   * Nothing is drawn for the help dialog.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    /*
     * This feature is not available on the help dialog.
     */
  }
}
