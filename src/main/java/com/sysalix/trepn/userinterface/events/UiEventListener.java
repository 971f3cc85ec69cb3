package com.sysalix.trepn.userinterface.events;

import com.sysalix.trepn.utilities.callback.Callback;

/**
 * Implementers registered on UiEventBus receive UiEvent objects through onNotify.
 */
public abstract interface UiEventListener
  extends Callback
{}
