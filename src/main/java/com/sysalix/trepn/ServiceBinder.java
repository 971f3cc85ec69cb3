package com.sysalix.trepn;

import android.os.Binder;

/**
 * The Service Binder allows clients to bind to the service and obtain its
 * instance.
 * 
 */
public class ServiceBinder extends Binder {
	/**
	 * Returned from onBind. A client in the same process can cast the IBinder and call getService
	 * to reach the service directly.
	 */
	final TrepnService service;

	/**
	 * Constructor
	 * 
	 * @param service
	 *            - the bound service.
	 */
	public ServiceBinder(final TrepnService service) {
		this.service = service;
	}

	/**
	 * Returns the bound service.
	 */
	public TrepnService getService() {
		return this.service;
	}
}
