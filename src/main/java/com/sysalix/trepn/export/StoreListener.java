package com.sysalix.trepn.export;

import com.sysalix.trepn.utilities.callback.Callback;

/**
 * Callback interface for store events.
 */
public interface StoreListener extends Callback {}
