/*
 * Tracks the binding to the profiling service. On connect it stores the service taken from the
 * binder and tells the main activity to build its views with true; on disconnect it clears the
 * reference.
 */
package com.sysalix.trepn.userinterface.main;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sysalix.trepn.ServiceBinder;
import com.sysalix.trepn.TrepnService;

class TrepnServiceConnection implements ServiceConnection {

	final MainActivity owner;
	protected TrepnService service;

	TrepnServiceConnection(MainActivity activity) {
		this.owner = activity;
		service = null;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast throws if the binder is not a ServiceBinder.
		this.service = ((ServiceBinder) service).getService();
		owner.setupViews(true);
	}

	public void onServiceDisconnected(ComponentName className) {
		service = null;
	}
}
