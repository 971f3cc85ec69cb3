package com.sysalix.trepn.userinterface.events;

import com.sysalix.trepn.utilities.callback.CallbackRegistry;

/**
 * The UI event bus: {@code UiEventBus.getCallbacks()} then {@code register(listener)},
 * {@code unregister(listener)} and {@code notifyCallbacks(new UiEvent(...))}.
 */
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
