/*
 * Click handler for BackOverlay's button. It builds its intent from the overlay view's own context
 * rather than from an activity. The intent names TrepnActivity explicitly and adds the launcher
 * action and category.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sysalix.trepn.userinterface.main.TrepnActivity;

/**
 * Returns from overlay mode to Trepn when the back overlay's button is pressed.
 */
class BackOverlayClickListener implements View.OnClickListener {
  final BackOverlay overlay;

  BackOverlayClickListener(BackOverlay overlay) {
    this.overlay = overlay;
  }

  @Override
  public void onClick(View v) {
    Context context = overlay.getContext();
    // The launcher intent brings Trepn's existing task to the front. NEW_TASK is required because
    // the overlay's context is the service, not an activity.
    Intent intent = new Intent(context, TrepnActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
