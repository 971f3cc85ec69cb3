/*
 * Saves the current profile session to a path in the background while a spinner that cannot be
 * cancelled is shown. onPreExecute sets the state to SAVING and shares the dialog through
 * activity.progressDialog. saveInBackground picks the output format from the path's suffix.
 * onSaveFinished dismisses the dialog, resets the state and finishes profiling.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.export.CsvExporter;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.io.IOException;

class SaveSessionTask extends AsyncTask<String, Void, Void> {

	final ProfilingActivity activity;

	/**
	 * Created in onPreExecute. It is null until then.
	 */
	protected ProgressDialog progressDialog;

	SaveSessionTask(ProfilingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// set state to saving
		ProfilingManager.getInstance().getProfileData()
				.setState(SessionState.SAVING);

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.getResources().getString(
				R.string.session_save_mainmemory_progress_title));
		progressDialog.setMessage(activity.getResources().getString(
				R.string.session_save_mainmemory_progress_message));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		TrepnUtils.showDialog(progressDialog);

		// Shared with the activity so FinishActivityRunnable can dismiss this dialog if the screen
		// closes first.
		activity.progressDialog = progressDialog;
	}

	protected Void saveInBackground(String... params) {
		// Save the session
		if (params.length > 0) {
			String destination = params[0];

			File destFile = new File(destination);
			// Any existing file or directory at the destination is removed first. If that deletion
			// fails, the save goes on anyway.
			if (destFile.exists()) {
				// Remove any existing file at the destination.
				try {
					TrepnUtils.deleteRecursively(destFile);
				} catch (IOException e) {
					// Ignored.
				}
			}

			// The suffix picks the format. A path ending in the db suffix string is merged into a
			// new database, and a path ending in the csv suffix string is exported. Any other path
			// is not written at all, though an old file there was already deleted.
			if (destination.endsWith(activity.getResources().getString(
					R.string.db_suffix))) {
				ProfilingManager.getInstance().getProfileData()
						.applyState(SessionState.SAVING, SessionAction.SAVING_TO_DB);

				StorageManager callbacks = StorageManager.getCallbacks();

				// A new database is created at the destination, the session is merged into it, and
				// only then is storage shut down.
				callbacks.mergeInto(callbacks.createDatabase(
						activity, destination));

				callbacks.shutdown();
			} else if (destination.endsWith(activity.getResources().getString(
					R.string.csv_suffix))) {
				ProfilingManager.getInstance().getProfileData()
						.applyState(SessionState.SAVING, SessionAction.EXPORTING_TO_CSV);
				
				CsvExporter.saveToFile(destination);
			}
		}

		return null;
	}

	/**
	 * Runs on the UI thread after the save; it always resets the state to NOT_RUNNING and closes
	 * the screen.
	 */
	protected void onSaveFinished(Void result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		// Cleared so FinishActivityRunnable no longer finds a dialog that has already been
		// dismissed.
		activity.progressDialog = null;

		// The state goes to NOT_RUNNING whichever branch ran, including when nothing was saved.
		ProfilingManager.getInstance().getProfileData()
				.setState(SessionState.NOT_RUNNING);

		activity.finishProfiling();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Void doInBackground(String... params) {
		return saveInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onSaveFinished(result);
	}
	
	protected void onCancelled() {
	}
}
