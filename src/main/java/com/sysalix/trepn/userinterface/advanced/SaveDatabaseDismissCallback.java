/*
 * No-save callback of the database chooser: stops profiling, then cancels any export and finishes
 * the profiling activity, so no file is written.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.userinterface.main.SimpleCallback;

class SaveDatabaseDismissCallback implements SimpleCallback {

	final SaveDatabaseClickListener owner;

	SaveDatabaseDismissCallback(SaveDatabaseClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete() {
		owner.activity.stopProfiling();
		owner.activity.finishProfiling();
	}
}
