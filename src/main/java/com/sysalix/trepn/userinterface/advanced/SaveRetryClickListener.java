/*
 * OK button of the storage-unmounted prompt. It calls showSaveDialog again, which checks the mount
 * again and shows the same prompt if storage is still missing.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

class SaveRetryClickListener implements DialogInterface.OnClickListener {

	final ProfilingActivity activity;

	SaveRetryClickListener(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showSaveDialog();
	}
}
