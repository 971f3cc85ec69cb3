/*
 * Screen shown while a profiling session runs. It reads the shared session from the
 * ProfilingManager singleton, rebuilds its layout and buttons in refresh on every resume, and
 * listens on the UI event bus for refresh, exit and error events. The back key, the toolbar home
 * item, the stop button and a result code 1 from the graph or stats screens all go through
 * saveAndExit, which picks a save dialog by storage type. The dialog listeners in this package
 * call back into showSaveDialog, loadSavedFile, stopProfiling and finishProfiling, and they call
 * stopProfiling before finishProfiling.
 */
package com.sysalix.trepn.userinterface.advanced;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.export.StorageType;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.userinterface.events.UiEventListener;
import com.sysalix.trepn.userinterface.graph.GraphActivity;
import com.sysalix.trepn.userinterface.main.ChooserMode;
import com.sysalix.trepn.userinterface.main.FileChooserDialog;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;
import com.sysalix.trepn.userinterface.stats.StatsActivity;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;

public class ProfilingActivity extends android.support.v7.app.AppCompatActivity implements
		UiEventListener {

	private static final String TAG = ProfilingActivity.class.getSimpleName();

	/**
	 * Dialog currently owned by this screen, either the save-format dialog or the database file
	 * chooser. Its isShowing check keeps a second copy from opening, refresh shows it again while
	 * the session is SAVING, and onDestroy dismisses it.
	 */
	Dialog currentDialog;
	TextView counterView;
	ProgressDialog progressDialog;

	/**
	 * Last baseline task started by loadAppInfo, kept so that a new task starts only when none is
	 * still collecting.
	 */
	private BaselineCollectTask appInfoLoader;

	/**
	 * Rebuilds the screen from the shared session state; onResume and onConfigurationChanged call
	 * it. A NOT_RUNNING session closes the screen at once. A pending EXIT_TO_MAIN error stops and
	 * discards the session, clears that error and closes. Otherwise the session's action decides
	 * extra work, and then the layout, button listeners, refresh thread and event registration are
	 * set up.
	 */
	private void refresh(boolean forceSave) {
		ProfileSession profileSession = ProfilingManager.getInstance()
				.getProfileData();
		if (profileSession != null
				&& profileSession.getState() == SessionState.NOT_RUNNING) {
			this.finish();
			return;
		}

		if (ErrorDialogManager
				.getInstance()
				.getPendingErrors()
				.contains(PowerEvent.EXIT_TO_MAIN)) {
			if (profileSession != null) {
				stopProfiling();
				finishProfiling();
			}
			ErrorDialogManager.getInstance().removeExitError();
			this.finish();
		} else {
			// Bring the pending save dialog back while the session is saving
			if (profileSession.getState() == SessionState.SAVING
					&& currentDialog != null) {
				currentDialog.show();
			}

			// handleIntent sets STOPPING when the activity gets the stop extra. This switch is
			// where that request turns into the save flow, and BASELINING starts app-info
			// collection for the session's app.
			switch (profileSession.getState().getAction()) {
				case BASELINING :
					loadAppInfo(ProfilingManager.getInstance().getProfileData()
							.getAppInfo());
					break;
				case STOPPING :
					saveAndExit();
					break;
				default :
					break;
			}

			// Inflated on every refresh, so after a configuration change the views and their
			// listeners are built again from scratch.
			setContentView(R.layout.profiling_view);
			TrepnUtils.setupToolbar(this);

			LinearLayout overlaysButton = (LinearLayout) this
					.findViewById(R.id.button_overlays);
			TextView overlaysTitle = (TextView) this
					.findViewById(R.id.button_overlays_title);
			// The overlays button and its title are enabled, and given a click listener, only when
			// at least one overlay is enabled.
			if (overlaysButton != null) {
				if (!OverlayManager.getInstance().hasEnabledOverlay()) {
					overlaysButton.setEnabled(false);
					overlaysTitle.setEnabled(false);
				} else {
					overlaysButton.setEnabled(true);
					overlaysTitle.setEnabled(true);
					overlaysButton.setOnClickListener(new SendToBackListener(
							this));
				}
			}

			LinearLayout graphButton = (LinearLayout) findViewById(R.id.button_graph);
			if (graphButton != null) {
				graphButton.setOnClickListener(new ProfilingRefreshClickListener(this));
			}

			LinearLayout statsButton = (LinearLayout) findViewById(R.id.button_stats);
			if (statsButton != null) {
				statsButton.setOnClickListener(new StatsClickListener(this));
			}

			LinearLayout stopButton = (LinearLayout) findViewById(R.id.button_stop_profiling);
			if (stopButton != null) {
				stopButton.setOnClickListener(new StopClickListener(this));
			}

			// Registers for UI events so that handleEvent receives REFRESH, SHOW_MAIN_ACTIVITY and
			// ERROR. onPause and onDestroy unregister.
			ProfilingManager.getInstance().startRefreshThread();
			UiEventBus.getCallbacks().register(this);
		}
	}

	/**
	 * Turns a stop request carried by the launching intent or a new intent into the STOPPING
	 * action. This happens only for a session in PROFILING, and only when the extra is present and
	 * true. It only marks the action, and refresh, run from onResume, then starts the save flow. A
	 * null session or any other state ignores the extra.
	 */
	private void handleIntent(Intent intent) {
		ProfileSession profileSession = ProfilingManager.getInstance()
				.getProfileData();
		if (profileSession != null
				&& profileSession.getState() == SessionState.PROFILING) {

			Bundle extras = intent.getExtras();
			if (extras != null
					&& extras.containsKey(this
							.getString(R.string.intent_extra_stop_profiling))) {
				if (extras
						.getBoolean((this
								.getString(R.string.intent_extra_stop_profiling)))) {
					profileSession.getState().setAction(
							SessionAction.STOPPING);
				}
			}
		}
	}

	/**
	 * Request code 0 here and code 1 in openStats are the codes that onActivityResult checks. A
	 * result code 1 from either screen starts saveAndExit.
	 */
	final void openGraph() {
		Intent graph = new Intent(this, GraphActivity.class);
		this.startActivityForResult(graph, 0);
	}

	final void openStats() {
		Intent statsActivity = new Intent(this, StatsActivity.class);
		this.startActivityForResult(statsActivity, 1);
	}

	/**
	 * Shown instead of the format dialog when external storage is not mounted. OK retries
	 * showSaveDialog, which checks the mount again, and the no-save button stops and finishes the
	 * session.
	 */
	private void showSdCardUnmounted() {
		TrepnUtils.showDialog(TrepnUtils
				.createAlertDialogBuilder(this)
				.setTitle(
						this.getResources().getString(
								R.string.sd_card_unmounted_title))
				.setMessage(
						this.getResources().getString(
								R.string.sd_card_unmounted_prompt))
				.setPositiveButton(
						this.getResources().getString(android.R.string.ok),
						new SaveRetryClickListener(this))
				.setNegativeButton(
						this.getResources().getString(R.string.no_save),
						new NoSaveClickListener(this)).create());
	}

	/**
	 * Offers saving as a database or as CSV, or discarding the run. The chooser listeners call it
	 * again when no file is chosen or the chooser is cancelled. The currentDialog guard keeps a
	 * second copy from opening while one is showing.
	 */
	@TargetApi(11)
	final void showSaveDialog() {
		if (!TrepnUtils.isExternalStorageMounted()) {
			showSdCardUnmounted();
		} else if (currentDialog == null || !currentDialog.isShowing()) {
			AlertDialog.Builder builder = TrepnUtils.createAlertDialogBuilder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_subtitle, null);
			builder.setView(view);
			builder.setTitle(
					this.getResources()
							.getString(R.string.save_run_title))
					.setPositiveButton(
							this.getResources().getString(
									R.string.save_run_as_database),
							new SaveDatabaseClickListener(this))
					.setNeutralButton(
							this.getResources().getString(
									R.string.save_run_as_csv),
							new SaveCsvClickListener(this))
					.setNegativeButton(
							this.getResources().getString(
									R.string.no_save),
							new NoSaveFinishClickListener(this));

			AlertDialog dialog = builder.create();
			currentDialog = dialog;
			currentDialog
					.setOnDismissListener(new ProfilingResumeDismissListener(
							this));
			TrepnUtils.showDialog(dialog);
		}
	}

	/**
	 * Used for database storage: it offers to save the session's existing database file under a
	 * chosen path, starting from its current path, and cancelling hands that file to
	 * DeleteFileCallback. Nothing is shown if the session has no database file, the file does not
	 * exist, or another dialog is showing.
	 */
	private void showSaveDatabasePrompt() {
		File existing = ProfilingManager.getInstance().getProfileData()
				.getDatabaseFile();
		if (existing != null) {
			if (existing.exists()
					&& (currentDialog == null || !currentDialog.isShowing())) {
				FileChooserDialog saveDialog = new FileChooserDialog(this,
						ChooserMode.SAVE, this
								.getString(R.string.session_save_prompt_db),
						this.getString(R.string.back_to_profiling),
						this.getString(R.string.save), existing
								.getAbsolutePath(),
						this.getString(R.string.db_suffix), existing, null,
						true, this.getString(R.string.no_save), false);
				saveDialog.setResultListener(new SaveFileCallback(this,
						saveDialog, existing));
				saveDialog
						.setCancelListener(new DeleteFileCallback(this, existing));
				currentDialog = saveDialog;
				currentDialog
						.setOnDismissListener(new ProfilingResumeDismissHandler(
								this));
				saveDialog.show();
			}
		}
	}

	/**
	 * Fills the metadata panel with start time, duration, data point count and delta setting, but
	 * only while PROFILING and not BASELINING; in other states the views keep their old text. For
	 * example, a count of 1200 shows as "1200 Data Points". The start time uses a 12-hour clock
	 * (hh) with an AM/PM marker (a).
	 */
	final void updateMetadata() {
		ProfileSession session = ProfilingManager.getInstance()
				.getProfileData();
		if (session != null && session.getState() == SessionState.PROFILING
				&& session.getState().getAction() != SessionAction.BASELINING) {
			TextView metadataStart = (TextView) findViewById(R.id.metadata_started);
			if (metadataStart != null) {
				metadataStart.setText(DateFormat.format(
						"MMM d, yyyy @ hh:mm:ss a", session.getDate()));
			}
			TextView metadataDur = (TextView) findViewById(R.id.metadata_duration);
			if (metadataDur != null) {
				String formatted = session.formatLongDuration();
				metadataDur.setText(formatted);
			}
			TextView metadataCount = (TextView) findViewById(R.id.metadata_logging);
			if (metadataCount != null) {
				metadataCount
						.setText(String.valueOf(session.getDataPointCount())
								+ " Data Points");
			}
			// The deltas row is hidden unless both the global show-deltas setting and the
			// session's keep-data flag are on. When shown, it reads On or Off from the session's
			// own delta flag.
			if (!AppPreferences.getInstance().getGeneralSettings()
					.isShowDeltas() || !session.isKeepData()) {
				findViewById(R.id.metadata_show_deltas_container)
						.setVisibility(View.GONE);
			} else {
				View container = findViewById(R.id.metadata_show_deltas_container);
				TextView metadataDeltas = (TextView) findViewById(R.id.metadata_show_deltas);
				if (container != null && metadataDeltas != null) {
					container.setVisibility(View.VISIBLE);
					if (session.isShowDeltas()) {
						metadataDeltas.setText(getResources().getString(
								R.string.on));
					} else {
						metadataDeltas.setText(getResources().getString(
								R.string.off));
					}
				}
			}
		}
	}

	/**
	 * Starts baseline collection for the given app on a BaselineCollectTask. A call while a task
	 * is still collecting is ignored, so repeated refreshes during BASELINING start only one task.
	 */
	public void loadAppInfo(ApplicationInfo app) {
		if (appInfoLoader == null || !appInfoLoader.isCollecting()) {
			appInfoLoader = new BaselineCollectTask(this);
			appInfoLoader.execute(app);
		}
	}

	/**
	 * Each case posts its work through runOnUiThread, so the bus may call this from any thread.
	 * REFRESH is acted on only while the session is PROFILING, and events other than the three
	 * listed are dropped.
	 */
	public void handleEvent(UiEvent event) {
		ProfileSession session = ProfilingManager.getInstance()
				.getProfileData();
		switch (event.getState()) {
			case REFRESH :
				if (session != null
						&& session.getState() == SessionState.PROFILING) {
					this.runOnUiThread(new ProfilingStartRunnable(this));

				}
				break;
			case SHOW_MAIN_ACTIVITY :
				this.runOnUiThread(new FinishActivityRunnable(this));
				break;
			case ERROR :
				this.runOnUiThread(new ConfirmedStartRunnable(this));
				break;
			default :
				break;
		}
	}

	@Override
	public void onNotify(Object event) {
		// The bus passes plain objects, and the cast throws ClassCastException for anything that
		// is not a UiEvent.
		UiEvent stateEvent = (UiEvent) event;
		handleEvent(stateEvent);
	}

	/**
	 * Stops the service before handing the path to SaveSessionTask, so saving works on a session
	 * that no longer records.
	 */
	public void loadSavedFile(String filePath) {
		stopProfiling();
		new SaveSessionTask(this).execute(filePath);
	}

	/**
	 * Chooses the exit path by storage type. MEMORY opens the format dialog, DATABASE offers to
	 * keep the database file already written, and any other type stops and closes without saving.
	 */
	public void saveAndExit() {
		if (StorageManager.getCallbacks().getStorageType() == StorageType.MEMORY) {
			showSaveDialog();
		} else if (StorageManager.getCallbacks().getStorageType() == StorageType.DATABASE) {
			showSaveDatabasePrompt();
		} else {
			stopProfiling();
			finishProfiling();
		}
	}

	/**
	 * The service comes from its static instance and may be absent, in which case nothing is
	 * stopped.
	 */
	public void stopProfiling() {
		if (getService() != null) {
			getService().stopProfiling();
		}
	}

	/**
	 * Cancels any export running on the service, then closes the screen. The screen closes even
	 * when no service exists.
	 */
	public void finishProfiling() {
		if (getService() != null) {
			getService().cancelExport();
		}
		this.finish();
	}

	public TrepnService getService() {
		return TrepnService.getInstance();
	}

	public void showHelp() {
		TrepnUtils.showAlert(this,
				this.getResources().getString(R.string.trepn_state_profiling),
				this.getResources().getString(
						R.string.help_dialog_advanced_profiling_home));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from request 0 (graph) or request 1 (stats) starts the save flow.
		// Other results, such as RESULT_CANCELED (0) after the user backs out, leave profiling
		// running.
		if (requestCode == 0 || requestCode == 1) {
			if (resultCode == 1) {
				saveAndExit();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding through refresh inflates the layout again for the new configuration.
		refresh(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		handleIntent(intent);
	}

	@Override
	public void onDestroy() {
		if (TrepnLog.isMockSensor()) {
			TrepnLog.logDebugFormatted(TAG,
					"Destroying Activity: %s.", TAG);
		}

		// A dialog still showing is dismissed so that it does not outlive the activity's window.
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}

		UiEventBus.getCallbacks().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.menu_help_id :
				showHelp();
				break;
			// The toolbar's up arrow behaves like back. The super call below still runs for every
			// item.
			case android.R.id.home :
				saveAndExit();
				break;
			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// No UI events are handled while the screen is in the background; onResume registers
		// again.
		UiEventBus.getCallbacks().unregister(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the help item from being added again each time the menu is
		// prepared.
		menu.clear();
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from the current session state each time the screen returns, so a session
		// stopped or an exit error raised while away takes effect here.
		refresh(true);
		UiEventBus.getCallbacks().register(this);
	}
}
