/*
 * Runnable posted to the service's handler that removes the profiling overlays by destroying the
 * OverlayManager.
 */
package com.sysalix.trepn;

import com.sysalix.trepn.userinterface.overlays.OverlayManager;

class HideOverlayTask implements Runnable {

	final TrepnService service;

	HideOverlayTask(TrepnService service) {
		this.service = service;
	}

	@Override
	public void run() {
		OverlayManager.getInstance().destroy();
	}
}
