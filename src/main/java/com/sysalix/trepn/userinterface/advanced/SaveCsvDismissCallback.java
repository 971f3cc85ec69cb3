/*
 * No-save callback of the CSV chooser: stops profiling, then cancels any export and finishes the
 * profiling activity without writing a file.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.userinterface.main.SimpleCallback;

class SaveCsvDismissCallback implements SimpleCallback {

	final SaveCsvClickListener owner;

	SaveCsvDismissCallback(SaveCsvClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete() {
		owner.activity.stopProfiling();
		owner.activity.finishProfiling();
	}
}
