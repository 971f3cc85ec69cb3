/*
 * Runnable posted to the main-thread handler when profiling begins on another thread, starting the
 * overlays for the service.
 */
package com.sysalix.trepn;

import com.sysalix.trepn.userinterface.overlays.OverlayManager;

class ShowOverlayTask implements Runnable {

	final TrepnService service;

	ShowOverlayTask(TrepnService service) {
		this.service = service;
	}

	@Override
	public void run() {
		OverlayManager.getInstance().start(this.service);
	}
}
