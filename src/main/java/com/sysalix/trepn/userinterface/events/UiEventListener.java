package com.sysalix.trepn.userinterface.events;

import com.sysalix.trepn.utilities.callback.Callback;

/**
 * Implementers registered on UiEventBus receive UiEvent objects through onNotify.
 * Not generic: implement it raw and override {@code public void onNotify(Object data)}.
 */
public abstract interface UiEventListener
  extends Callback
{}
