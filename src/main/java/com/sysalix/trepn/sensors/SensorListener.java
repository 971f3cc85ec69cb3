package com.sysalix.trepn.sensors;

import com.sysalix.trepn.utilities.callback.Callback;

/**
 * Has no members of its own; it only narrows the Callback type. Listeners are notified with a
 * SensorResponse.
 */
public interface SensorListener extends Callback {

}
