/*
 * Scans the database directory on external storage in the background and builds a date-sorted list
 * of session snapshots for a selection dialog. onPreExecute selects database storage and shows a
 * horizontal progress dialog wired to the two cancel listeners. analyzeDatabases then opens each
 * .db file, caches its snapshot in the profiling manager's activity map keyed by file name, and
 * publishes percentage progress. showResults runs on the UI thread and opens the run dialog with
 * the list and a select listener, then closes the progress dialog. Each file's modification time
 * is stored as the session's total elapsed value and serves as the cache check.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionDateComparator;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;
import com.sysalix.trepn.userinterface.main.AnalyzeRunDialog;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class AnalyzeDatabasesTask extends AsyncTask<Void, Integer, Integer> {
	final TuneupKitActivity activity;
	final ProgressDialog progressDialog;
	/**
	 * Rebuilt on every scan; it stays null when the directory is missing or unreadable.
	 */
	private ArrayList analyzedFiles;

	AnalyzeDatabasesTask(TuneupKitActivity activity) {
		this.activity = activity;
		progressDialog = new ProgressDialog(this.activity);
	}

	protected Integer analyzeDatabases(Void... param) {
		String externalPath = TrepnUtils.getExternalStoragePath();
		Resources resources = activity.getResources();
		String subDir = resources.getString(R.string.database_trepn_directory);
		File directory = new File(externalPath + File.separator + subDir);
		if (directory.isDirectory() && directory.canRead()) {
			File[] children = directory.listFiles();
			int numDatabases = children.length;

			HashMap activityMap = ProfilingManager.getInstance().getActivityMap();
			analyzedFiles = new ArrayList();
			int i;
			for (i = 0; i < children.length && !isCancelled(); i++) {
				File file = children[i];
				if (file.isFile() && file.getName().endsWith(".db")) {

					String sessionKey = file.getName();
					ProfileSession containedSession = (ProfileSession)activityMap.get(sessionKey);
					long lastModifiedTime = file.lastModified();
					// A cached session is reused only when its stored value equals the file's
					// current modification time; otherwise the file is opened again.
					if (containedSession == null || containedSession.getTotalElapsed() != lastModifiedTime) {
						if (containedSession != null
								&& containedSession.getTotalElapsed() != lastModifiedTime) {
							analyzedFiles.remove(containedSession);
						}
						// Any runtime exception, SQLite errors included, skips this file without
						// stopping the scan; anything stored before the throw remains.
						try {
							// The open is read-only. On success the snapshot is stamped with the
							// modification time, listed and cached, and storage is shut down
							// before the next file.
							boolean successfulOpen = StorageManager.getCallbacks().openDatabase(file.getName(), AccessMode.READ);
							if (successfulOpen) {
								containedSession = StorageManager.getCallbacks().getSnapshot();
								containedSession.setTotalElapsed(lastModifiedTime);
								analyzedFiles.add(containedSession);
								activityMap.put(sessionKey, containedSession);
								StorageManager.getCallbacks().shutdown();
							} else {
								// A failed open caches a session built with false and leaves it
								// out of the list.
								containedSession = new ProfileSession(false);
								activityMap.put(sessionKey, containedSession);
							}
						} catch (SQLiteDiskIOException e) {
							// Skip this database.
						} catch (SQLiteException e) {
							// Skip this database.
						} catch (RuntimeException e) {
							// Skip this database.
						}
					} else {
						// A cached session is listed only when isInitialized reports true.
						if (containedSession.isInitialized()) {
							analyzedFiles.add(containedSession);
						}
					}
					// The denominator counts every directory entry, not only .db files. With 4
					// entries and databases at indexes 1 and 3, progress publishes 50 and then
					// 100.
					float percent = ((float) (i + 1))/((float) numDatabases);
					publishProgress((int) (percent * 100));
				}

				// -1 marks a cancelled scan; showResults acts only on non-negative results.
				if (isCancelled()) {
					return -1;
				}
			}
			// The list is ordered with SessionDateComparator before it is shown.
			Collections.sort(analyzedFiles, new SessionDateComparator());

			// Returns the number of entries examined, which covers all of them when the scan was
			// not cancelled, not the number of databases found.
			return i;
		}

		// 0 still counts as a result, so showResults opens the run dialog even though no scan ran.
		return 0;
	}

	protected void showResults(Integer result) {
		// The new run dialog is stored on the activity, shown, and only then is the progress
		// dialog closed.
		if (result >= 0) {
			AnalyzeRunDialog outDialog = new AnalyzeRunDialog(activity, analyzedFiles, new DatabaseSelectListener(this));
			activity.dialog = outDialog;
			outDialog.show();
			progressDialog.dismiss();
		}
	}

	protected void updateProgress(Integer... progress) {
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return analyzeDatabases(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResults(result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so database storage is selected before any
		// openDatabase call in the scan.
		StorageManager.getCallbacks().setStorageType(StorageType.DATABASE);
		progressDialog.setTitle(activity.getResources().getString(R.string.analyze_run_progress_dialog_title));
		progressDialog.setMessage(activity.getResources().getString(R.string.analyze_run_progress_dialog_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setOnCancelListener(new AnalysisCancelListener(this));
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new AnalysisDismissButtonListener(this));
		TrepnUtils.showDialog(progressDialog);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
}
