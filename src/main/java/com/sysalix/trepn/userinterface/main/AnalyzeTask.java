/*
 * Scans the Trepn database directory on external storage in the background and lists the saved
 * profiling runs for the user to pick. Before the scan, onPreExecute switches storage to DATABASE
 * and shows a cancellable horizontal progress dialog. The scan opens each .db file through the
 * storage callbacks, reuses or refreshes cached sessions from the profiling manager's activity
 * map, and publishes percent progress. On completion, a non-negative result opens AnalyzeRunDialog
 * with the sorted list and an AnalysisSelectionListener; a cancel returns -1 and shows nothing.
 */
package com.sysalix.trepn.userinterface.main;

import android.app.ProgressDialog;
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
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class AnalyzeTask extends AsyncTask {
	
	final TrepnActivity activity;
	
	/**
	 * Sessions found by the latest scan; a new list is built on each scan and handed to the
	 * results dialog.
	 */
	private ArrayList results;
	
	final ProgressDialog progressDialog;
	
	AnalyzeTask(TrepnActivity activity) {
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
	}
	
    /**
     * Returns the loop index reached, -1 when cancelled mid-scan, or 0 when the directory is
     * missing or unreadable. The activity map is keyed by file name and outlives a single scan, so
     * an entry is rebuilt only when its stored time differs from the file's modification time.
     */
    protected Integer analyzeDatabases(Void... v) {
        String externalDir = TrepnUtils.getExternalStoragePath();
        final String tempDirName = activity.getResources().getString(R.string.database_trepn_directory);
        File tempDir = new File(externalDir + File.separator + tempDirName);

        if (tempDir.isDirectory() && tempDir.canRead()) {
            File[] files = tempDir.listFiles();
            int numFiles = files.length;
            int i;

            // Look through this Trepn directory for database files
            final HashMap map = ProfilingManager.getInstance().getActivityMap();
            results = new ArrayList();
            for (i = 0; i < files.length && !isCancelled(); i++) {
                File f = files[i];
                if (f.isFile() && (f.getName().endsWith(".db"))) {
                    // Check map to see if info already available
                    String dbName = f.getName();
                    ProfileSession snap = (ProfileSession) map.get(dbName);
                    long lastModified = f.lastModified();
                    if (snap == null || snap.getTotalElapsed() != lastModified) {
                        // Remove outdated snapshot
                        if (snap != null && snap.getTotalElapsed() != lastModified) {
                            results.remove(snap);
                        }
                        // Attempt to create snapshot for this file
                        try {
                            boolean applied = StorageManager.getCallbacks().openDatabase(f.getName(), AccessMode.READ);
                            if (applied) {
                                // Get the profile snapshot
                                snap = StorageManager.getCallbacks().getSnapshot();
                                // The modification time is kept in the session's elapsed field,
                                // and that is what the check above compares on the next scan.
                                snap.setTotalElapsed(lastModified);
                                results.add(snap);
                                map.put(dbName, snap);
                                // The database is shut down only after the snapshot has been read
                                // from it.
                                StorageManager.getCallbacks().shutdown();
                            } else {
                                // Mark in cache that this database could not be opened
                                map.put(dbName, new ProfileSession(false));
                            }
                        } catch (SQLiteDiskIOException e) {
                            // Problem with creating new snapshot
                        } catch (SQLiteException e) {
                            // Unable to create snapshot for some reason
                        } catch (RuntimeException e) {
                        }
                    } else {
                        // Snapshot already created from previous analysis
                        if (snap.isInitialized()) {
                            // Cached entries that are not initialized are left out of the list.
                            results.add(snap);
                        }
                    }
                    // Progress counts every directory entry, not just .db files: the 3rd of 8
                    // entries gives 3/8*100 = 37.5, cast down to 37, so the last value published
                    // stays below 100 when the trailing entries are not databases.
                    float progress = (float) (i + 1);
                    progress /= numFiles;
                    progress *= 100.0f;
                    publishProgress(new Integer[]{(int) progress});
                }
                // Returning -1 makes showResults skip the results dialog.
                if (isCancelled()) {
                    return -1;
                }
            }
            Collections.sort(results, new SessionDateComparator());

            return i;
        }
        return 0;
    }
	
	protected void showResults(Integer i) {
		// A negative result means cancelled, and in that case the progress dialog is closed by
		// CancelListener instead.
		if (i >= 0) {
			AnalyzeRunDialog dialog = new AnalyzeRunDialog(activity, results,
	                new AnalysisSelectionListener(this));
	        // Kept on the activity so DismissDialogRunnable can close it later.
	        activity.dialog = dialog;
			dialog.show();
			progressDialog.dismiss();
		}
	}
	
	protected void updateProgress(Integer... values) {
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected Object doInBackground(Object... values) {
		return analyzeDatabases((Void[])values);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showResults((Integer)result);
	}
	
	@Override
	protected void onPreExecute () {
		// Set before the background scan, which opens databases through the same storage
		// callbacks.
		StorageManager.getCallbacks().setStorageType(StorageType.DATABASE);
		progressDialog.setTitle(activity.getResources().getString(R.string.analyze_run_progress_dialog_title));
		progressDialog.setMessage(activity.getResources().getString(R.string.analyze_run_progress_dialog_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setOnCancelListener(new CancelListener(this));
		// The button calls cancel() on this dialog, which goes through CancelListener to stop the
		// task.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DismissClickListener(this));
		TrepnUtils.showDialog(progressDialog);
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Integer[])values);
	}
	
}
