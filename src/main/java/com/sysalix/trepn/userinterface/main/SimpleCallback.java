/*
 * Single-method callback invoked when an operation completes.
 */
package com.sysalix.trepn.userinterface.main;

public interface SimpleCallback {
	public void onComplete();
}
