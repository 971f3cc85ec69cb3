/*
 * Completion callback that stops and finishes profiling, then deletes the given file or directory
 * tree.
 */
package com.sysalix.trepn.userinterface.advanced;

import com.sysalix.trepn.userinterface.main.SimpleCallback;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.io.IOException;

class DeleteFileCallback implements SimpleCallback {
	final ProfilingActivity activity;
	private final File targetFile;
	
	DeleteFileCallback(ProfilingActivity activity, File targetFile) {
		this.activity = activity;
		this.targetFile = targetFile;
	}
	
	public void onComplete() {
		try {
			activity.stopProfiling();
			activity.finishProfiling();
			// Deletion runs last, after profiling is stopped. An IOException from any of these
			// steps is ignored.
			TrepnUtils.deleteRecursively(targetFile);
		} catch (IOException e) {
			// Ignored.
		}	
	}
}
