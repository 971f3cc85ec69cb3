/*
 * Rebuilds the main activity's views, passing false to setupViews, whenever it is posted to run.
 */
package com.sysalix.trepn.userinterface.main;

class DeferredUpdateRunnable implements Runnable {

	final MainActivity owner;

	DeferredUpdateRunnable(MainActivity activity) {
		this.owner = activity;
	}

	@Override
	public void run() {
		owner.setupViews(false);
	}

}
