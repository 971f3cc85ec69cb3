package com.sysalix.trepn.userinterface.advanced;

/**
 * Wraps updateMetadata so it can be passed wherever a Runnable is taken.
 */
class ProfilingStartRunnable implements Runnable {
	final ProfilingActivity activity;
	
	ProfilingStartRunnable(ProfilingActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.updateMetadata();
	}
}
