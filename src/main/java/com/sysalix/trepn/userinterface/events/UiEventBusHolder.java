package com.sysalix.trepn.userinterface.events;

// Holds the shared UiEventBus instance.
class UiEventBusHolder
{
  /**
   * Built when this class first loads, on the first getCallbacks call.
   */
  public static final UiEventBus INSTANCE = new UiEventBus();
}
