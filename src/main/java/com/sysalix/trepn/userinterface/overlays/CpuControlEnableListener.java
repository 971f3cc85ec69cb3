/*
 * Click handler for a CPU's enable checkbox: it sends the checkbox state to the CPU manager as
 * that CPU's online state and enables the governor checkbox only while the CPU is on.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.view.View;

import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.cpu.AppPreferences;

class CpuControlEnableListener implements View.OnClickListener {
  final CpuControlGraphOverlay overlay;
  private final CpuSampler profile;

  CpuControlEnableListener(CpuControlGraphOverlay overlay,
      CpuSampler profile) {
    this.overlay = overlay;
    this.profile = profile;
  }

  /**
   * Save the enabled/disabled state of the CPU
   */
  @Override
  public void onClick(View v) {
    AppPreferences.getInstance().getCpuManager().setCpuOnline(
        profile.getCpuIndex(), overlay.cpuEnableCheckBox.isChecked());
    // Skipped when the overlay has no governor checkbox.
    if (overlay.governorModeCheckBox != null) {
      overlay.governorModeCheckBox
          .setEnabled(overlay.cpuEnableCheckBox.isChecked());
    }
  }
}
