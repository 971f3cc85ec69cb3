/*
 * Click handler that ends a session. It shuts storage down, deletes the session database when a
 * service context exists, then closes the session on the analysis screen.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.content.DialogInterface;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.IOException;

class StopProfilingListener implements DialogInterface.OnClickListener {
	final AnalyzeRunActivity activity;
	
	StopProfilingListener(AnalyzeRunActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		StorageManager.getCallbacks().shutdown();
		
		// Without a service context the database file is kept. A failed deletion is ignored, and
		// closeSession runs in both cases.
		if (TrepnService.getContext() != null) {
			// Delete the session database
			try {
				TrepnUtils.deleteRecursively(
					ProfilingManager.getInstance().getProfileData()
						.getDatabaseFile()
				);
			} catch (IOException e) {
				// Ignored.
			}   
		}
		
		activity.closeSession();
	}
}
