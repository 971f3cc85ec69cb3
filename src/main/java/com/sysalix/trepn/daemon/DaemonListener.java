/*
 * Marks callbacks that receive daemon events, adding nothing to Callback.
 */
package com.sysalix.trepn.daemon;

import com.sysalix.trepn.utilities.callback.Callback;

public interface DaemonListener extends Callback {

}
