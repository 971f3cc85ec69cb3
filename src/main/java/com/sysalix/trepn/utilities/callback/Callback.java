package com.sysalix.trepn.utilities.callback;

/**
 * General callback mechanism.
 */
public interface Callback {
	public void onNotify(Object data);
}
