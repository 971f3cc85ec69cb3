package com.sysalix.trepn.userinterface.events;

import com.sysalix.trepn.utilities.callback.CallbackRegistry;

public class UiEventBus
  extends CallbackRegistry
{
  /**
   * Package-private, so UiEventBusHolder creates the one shared bus.
   */
  UiEventBus() {}
  
  public static UiEventBus getCallbacks()
  {
    return UiEventBusHolder.INSTANCE;
  }
}
