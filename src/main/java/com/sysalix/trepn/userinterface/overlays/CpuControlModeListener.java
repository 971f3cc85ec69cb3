/*
 * Click handler for a CPU's governor checkbox that stores that CPU's governor through the CPU
 * manager.
 */
package com.sysalix.trepn.userinterface.overlays;

import android.view.View;

import com.sysalix.trepn.battery.CpuSampler;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.cpu.GovernorMode;

class CpuControlModeListener implements View.OnClickListener {
  final CpuControlGraphOverlay overlay;
  private final CpuSampler profile;

  CpuControlModeListener(CpuControlGraphOverlay overlay,
      CpuSampler profile) {
    this.overlay = overlay;
    this.profile = profile;
  }

  /**
   * Store the new governor mode setting when pressed
   */
  @Override
  public void onClick(View v) {
    // Checked maps to PERFORMANCE and unchecked to ONDEMAND; the CPU index comes from the sampler
    // given at construction.
    AppPreferences.getInstance().getCpuManager().setGovernor(
        profile.getCpuIndex(),
        overlay.governorModeCheckBox.isChecked() ? GovernorMode.PERFORMANCE
            : GovernorMode.ONDEMAND);
  }
}
