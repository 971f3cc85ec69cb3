/*
 * Cancel handler for the baseline countdown dialog. It stops the countdown task without launching
 * an app, stops and finishes profiling, then deletes the current session's database file or
 * directory.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.io.IOException;

class BaselineCancelListener implements DialogInterface.OnCancelListener {
	final BaselineCollectTask task;
	
	BaselineCancelListener(BaselineCollectTask task) {
		this.task = task;
	}
	
	public void onCancel(DialogInterface dialog) {
		// Clearing this first makes collectInBackground leave its loop and return null, so
		// onCollectFinished launches nothing.
		task.collecting = false;
		task.activity.stopProfiling();
		ProfileSession profileSession = ProfilingManager.getInstance()
				.getProfileData();
		
		// Delete the pre-populated data.
		File databaseFile = profileSession.getDatabaseFile();
		// The database file was read from the session before this call, so the file deleted below
		// is the one for the cancelled session.
		task.activity.finishProfiling();
		
		try {
			// An IOException is swallowed, so cancelling always completes even if the data stays
			// on disk.
			TrepnUtils.deleteRecursively(databaseFile);
		} catch (IOException e) {
			// Ignored.
		}
	}
}
