/*
 * Per-CPU callback that CpuManager matches by getCpu() when pushing online state and governor
 * changes.
 */
package com.sysalix.trepn.cpu;

public interface CpuListener
{ public abstract int getCpu();
  
  public abstract boolean isOnline();

  public abstract void setCpuOnlineState(boolean paramBoolean);
  
  public abstract void setGovernorMode(GovernorMode paramGovernorMode);
}
