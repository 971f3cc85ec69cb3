/*
 * Runnable posted to the main-thread handler when profiling begins on another thread. It fetches
 * the collection sensors when it runs, not when it is posted, and starts SensorMonitor with them
 * at the given interval.
 */
package com.sysalix.trepn;

import com.sysalix.trepn.collection.SensorMonitor;
import com.sysalix.trepn.sensors.SensorManager;

import java.util.concurrent.ConcurrentHashMap;

class StartLoggingTask implements Runnable {

	final TrepnService service;
	private final int interval;

	StartLoggingTask(TrepnService service, int interval) {
		this.service = service;
		this.interval = interval;
	}

	@Override
	public void run() {
		final ConcurrentHashMap collectionSensors = SensorManager.getInstance().getCollectionSensors();
        SensorMonitor.getInstance().start(this.service, this.interval, collectionSensors);
	}
}
