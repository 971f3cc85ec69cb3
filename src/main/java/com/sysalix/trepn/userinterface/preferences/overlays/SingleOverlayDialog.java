package com.sysalix.trepn.userinterface.preferences.overlays;

import android.content.Context;
import android.widget.Button;

import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.dialogs.BaseDialog;

public class SingleOverlayDialog extends BaseDialog {

  /**
   * Dialog used to set the preferences for an overlay view.
   *
   * @param overlayId
   *          The ID of the overlay for which the preferences are edited.
   */
  public SingleOverlayDialog(Context context, int overlayId) {
    super(context);
    setContentView(R.layout.preferences_single_overlay);
    // The layout must hold a SingleOverlayPreferences view with this id, or the cast fails.
    SingleOverlayPreferences preferences =
        (SingleOverlayPreferences) findViewById(R.id.preferences_single_overlay);
    preferences.setOverlayId(overlayId);
    // The title is the resource text followed by the id. For example, overlay 2 appends "2".
    setTitle(getContext().getResources().getString(R.string.preferences_overlay) + overlayId);

    Button button = (Button) findViewById(R.id.preferences_overlay_button_ok);
    button.setOnClickListener(new OkClickListener(this, preferences, overlayId));

    button = (Button) findViewById(R.id.preferences_overlay_button_cancel);
    button.setOnClickListener(new CancelClickListener(this, preferences));

    // Back and outside touches do not close the dialog, so it closes only through OK or Cancel.
    setCancelable(false);
  }

}
