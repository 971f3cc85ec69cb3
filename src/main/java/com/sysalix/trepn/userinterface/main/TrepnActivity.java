/*
 * Main profiler screen: it builds its layout from the state of the shared ProfilingManager session
 * and starts profiling an app, profiling without an app, or analyzing stored runs. Session state
 * and pending errors are read from singletons (ProfilingManager, ErrorDialogManager) each time
 * they are needed. Starting an app runs checkStorageAndStart, then startAppProfiling, then
 * openProfilingForApp, and each step can stop and show a dialog instead. onCreate loads
 * preferences and, in advanced mode, binds the service only while no session runs.
 */
package com.sysalix.trepn.userinterface.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.sysalix.trepn.R;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.dialogs.PowerEvent;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.userinterface.advanced.ProfilingActivity;
import com.sysalix.trepn.userinterface.events.UiEvent;
import com.sysalix.trepn.userinterface.events.UiEventBus;
import com.sysalix.trepn.utilities.TrepnUtils;

import java.io.File;
import java.util.Set;

public class TrepnActivity extends MainActivity {
	private static final String TAG = TrepnActivity.class.getSimpleName();

	/**
	 * The app picker dialog from showAppPicker, kept so onDestroy can dismiss it if it is still
	 * showing.
	 */
	Dialog dialog;
	/**
	 * Created on the first showAppPicker and reused afterwards.
	 */
	ApplicationListAdapter profileAppAdapter;
	/**
	 * A new task is made on each analyzeRuns because an AsyncTask can be executed only once.
	 */
	AsyncTask analyzeTask;

	public void analyzeRuns() {
		// Analysis starts only when hasExistingRuns finds a database file; otherwise a dialog with
		// only an OK button says no runs were found.
		if (hasExistingRuns()) {
			analyzeTask = new AnalyzeTask(TrepnActivity.this);
			analyzeTask.execute(new Void[0]);
		} else {
			AlertDialog dialogPrompt = TrepnUtils
					.createAlertDialogBuilder(TrepnActivity.this)
					.setTitle(
							getResources().getString(
									R.string.analyze_run_dialog_no_runs_found_title))
					.setMessage(
							getResources().getString(
									R.string.analyze_run_dialog_no_runs_found_text))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							null).create();

			TrepnUtils.showDialog(dialogPrompt);
		}
	}

	void checkStorageAndStart(final ApplicationInfo appInfo) {
		// Errors are refreshed first so the pending set reflects current conditions before storage
		// is judged.
		ErrorDialogManager.getInstance().refreshErrors(this);

		Set currentErrors = ErrorDialogManager.getInstance()
				.getPendingErrors();

		SharedPreferences generalParameters = PreferenceManager
				.getDefaultSharedPreferences(this);
		String savedPath = generalParameters.getString(getResources()
				.getString(R.string.preferences_saved_general_storage),
				getResources().getString(R.string.preferences_storage_database));

		// The alert is shown when storage is "none", or when storage is the database and the
		// medium is full or unmounted. Any other saved value goes straight to profiling. The
		// storage setting defaults to the database option.
		boolean showStorageModeAlert = false;
		if (savedPath.equals(getResources().getString(
				R.string.preferences_storage_none))) {
			showStorageModeAlert = true;
		} else if (savedPath.equals(getResources().getString(
				R.string.preferences_storage_database))) {
			if (currentErrors.contains(PowerEvent.MEDIA_FULL)
					|| currentErrors.contains(PowerEvent.MEDIA_UNMOUNTED)) {
				showStorageModeAlert = true;
			}
		}

		if (showStorageModeAlert) {
			AlertDialog.Builder builder = TrepnUtils
					.createAlertDialogBuilder(TrepnActivity.this)
					.setTitle(
							getResources().getString(
									R.string.storage_mode_none_alert_title))
					.setMessage(
							getResources().getString(
									R.string.storage_mode_none_alert_prompt))
					.setPositiveButton(android.R.string.yes,
							new ClearStorageClickListener(this, appInfo))
					.setNegativeButton(android.R.string.no, null);
			// Yes hands appInfo on to ClearStorageClickListener; No only closes the alert.
			TrepnUtils.showDialog(builder.create());
		} else {
			startAppProfiling(appInfo);
		}
	}

	void startAppProfiling(ApplicationInfo appInfo) {
		// Opens profiling right away unless pending errors are shown first
		if (!ErrorDialogManager.getInstance().showErrorDialogWithOptions(this,
				new ApplicationOpenClickListener(this, appInfo), appInfo == null)) {
			// The error dialog's listener receives the same appInfo so the start can continue from
			// it, and appInfo == null is passed as its flag.
			openProfilingForApp(appInfo);
		}
	}

	private void handleStopProfilingIntent(Intent intent) {
		ProfileSession session = ProfilingManager.getInstance().getProfileData();
		// Acts only while the session is PROFILING. A true stop extra sets the session's action to
		// STOPPING and removes the extra, so the same intent seen again requests no second stop. A
		// false or missing extra changes nothing.
		if (session == null
				|| session.getState() != SessionState.PROFILING) {
			return;
		}

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras
					.containsKey(getString(R.string.intent_extra_stop_profiling))) {
				if (extras.getBoolean(getString(R.string.intent_extra_stop_profiling))) {
					session.getState().setAction(SessionAction.STOPPING);
					intent.removeExtra(getString(R.string.intent_extra_stop_profiling));
				}
			}
		}
	}

	private boolean hasExistingRuns() {
		boolean hasRuns = false;
		final String extRoot = TrepnUtils.getExternalStoragePath();
		final String dbDir = getResources()
				.getString(R.string.database_trepn_directory);

		// Example: external root R and directory name D give the path R/D.
		final File dbPath = new File(extRoot + File.separator + dbDir);

		if (dbPath.isDirectory() && dbPath.canRead()) {
			final File[] dbFiles = dbPath.listFiles(new DbFileFilter(this));

			// listFiles returns null when the directory cannot be listed, and that counts as no
			// runs, just like an empty result.
			if (dbFiles != null && dbFiles.length > 0) {
				hasRuns = true;
			}
		}
		return hasRuns;
	}

	/**
	 * Shown instead of starting a new profile while the session is still SAVING.
	 */
	final void showExportingDialog() {
		AlertDialog dialogPrompt = TrepnUtils
				.createAlertDialogBuilder(TrepnActivity.this)
				.setTitle(
						getResources().getString(
								R.string.exporting_to_csv_title))
				.setMessage(
						getResources().getString(
								R.string.exporting_to_csv_prompt))
				.setPositiveButton(R.string.ok, null).create();
		TrepnUtils.showDialog(dialogPrompt);
	}

	public void openProfilingForApp(ApplicationInfo appInfo) {
		if (ProfilingManager.getInstance().getProfileData().getState() == SessionState.SAVING) {
			showExportingDialog();
			return;
		}

		final PackageManager packageManager = getPackageManager();
		if (packageManager == null) {
			return;
		}

		// With a null appInfo, only profiling and ProfilingActivity are started and no app is
		// launched. With an app, its info and PackageManager label are stored in the shared
		// session before profiling begins.
		if (appInfo != null) {
			ProfilingManager.getInstance().getProfileData()
					.setAppInfo(appInfo);
			ProfilingManager.getInstance().getProfileData()
					.setAppName(appInfo
							.loadLabel(packageManager).toString());
		}
		// Without a bound service nothing is begun here, but ProfilingActivity still opens.
		if (getService() != null) {
			getService().beginProfiling();
		}

		Intent intent = new Intent(getApplicationContext(),
				ProfilingActivity.class);
		startActivity(intent);

		if (appInfo == null) {
			return;
		}

		SharedPreferences generalPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A saved show-deltas preference takes precedence; AppPreferences supplies the default
		// when none is saved.
		boolean showDeltas = generalPreferences.getBoolean(
				getResources().getString(
						R.string.preferences_saved_general_show_deltas),
				AppPreferences.getInstance().shouldShowDeltas(this));

		// The app is launched unless a baseline exists, or deltas are shown and a baseline is
		// needed (baselining then opens it). Only a launched app is recorded as recently profiled.
		// A package with no launch intent opens nothing.
		if ((!showDeltas || !SensorManager.getInstance().needsBaselining(this))
				&& !SensorManager.getInstance().hasBaseline(this)) {
			AppPreferences.getInstance().recordRecentlyProfiled(this,
					appInfo);

			intent = packageManager
					.getLaunchIntentForPackage(appInfo.packageName);
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void setupViews(boolean finishing) {
		// Outside advanced mode, or with no session, only the superclass setup runs. NOT_RUNNING
		// and SAVING rebuild the main layout, clear the exit error and stop the refresh thread.
		// PROFILING opens ProfilingActivity and returns without calling super. Any other state
		// rebuilds the layout and clears the exit error but does not stop the refresh thread.
		if (isAdvancedMode()) {
			ProfileSession session = ProfilingManager.getInstance()
					.getProfileData();
			if (session != null) {
				switch (session.getState()) {
				case NOT_RUNNING:
				case SAVING:
					setupMainLayout(finishing);
					ErrorDialogManager.getInstance().removeExitError();
					ProfilingManager.getInstance().stopRefreshThread();
					break;
				case PROFILING:
					Intent intent = new Intent(getApplicationContext(),
							ProfilingActivity.class);
					startActivity(intent);
					return;
				default:
					setupMainLayout(finishing);
					ErrorDialogManager.getInstance().removeExitError();
					break;
				}
			}
		}
		super.setupViews(finishing);
	}

	public void showAppPicker() {
		// The adapter is reloaded before every show, so its items are refreshed each time the
		// picker opens.
		if (profileAppAdapter == null) {
			profileAppAdapter = new ApplicationListAdapter(TrepnActivity.this);
		}

		profileAppAdapter.reloadItems();
		AlertDialog dialogPrompt = TrepnUtils
				.createAlertDialogBuilder(TrepnActivity.this)
				.setTitle(
						getResources().getString(
								R.string.profile_app_prompt))
				.setAdapter(profileAppAdapter,
						new AppSelectListener(TrepnActivity.this)).create();

		dialog = dialogPrompt;
		TrepnUtils.showDialog(dialog);
	}

	public void stopProfilingAndRefresh() {
		// The service is told to stop only while the session is PROFILING and a service is bound;
		// the views are rebuilt in every case, with finishing set to true.
		if (isProfiling()
				&& getService() != null) {
			getService().stopProfiling();
		}
		setupViews(true);
	}

	/**
	 * Inflates trepn_main, sets up the toolbar and gives each of the four buttons a listener
	 * holding this activity.
	 */
	private void setupMainLayout(boolean finishing) {
		setContentView(R.layout.trepn_main);
		TrepnUtils.setupToolbar(this);

		((LinearLayout) findViewById(R.id.button_profile_system))
				.setOnClickListener(new StartClickListener(this));

		((LinearLayout) findViewById(R.id.button_profile_app))
				.setOnClickListener(new ToggleLoggingClickListener(this));

		((LinearLayout) findViewById(R.id.button_analyze_run))
				.setOnClickListener(new SaveOrStopClickListener(this));

		((LinearLayout) findViewById(R.id.button_settings))
				.setOnClickListener(new PreferencesClickListener(this));
	}

	public void stopProfilerService() {
		// Only cancels an export on the bound service; without a service it does nothing.
		if (getService() != null) {
			getService().cancelExport();
		}
	}

	public boolean isProfiling() {
		return ProfilingManager.getInstance().getProfileData()
				.getState() == SessionState.PROFILING;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity finishes a repeat launch; nothing more is set up for it.
		if (isFinishing()) {
			return;
		}
		final ProfileSession session = ProfilingManager.getInstance().getProfileData();
		// Preferences are loaded and the service is bound only when no session is running;
		// recreating the activity during a running or saving session skips all of this.
		switch (session.getState()) {
		case NOT_RUNNING:
			final SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean hasRun = sharedPreferences.getBoolean(getResources()
					.getString(R.string.preferences_saved_first_run), false);

			// On the first launch, defaults are loaded and the first-run flag is set, with apply
			// saving it without blocking. Later launches load the configuration from the
			// configured path instead.
			if (!hasRun) {
				AppPreferences.getInstance().loadDefaultPreferences(this);

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(getResources().getString(
						R.string.preferences_saved_first_run), true);
				editor.apply();
			} else {
				AppPreferences.getInstance().loadConfiguration(this,
						getResources().getString(R.string.preferences_configuration_path));
			}

			if (isAdvancedMode()) {
				bindTrepnService();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Teardown only in advanced mode with shouldUnbindService set. It dismisses the app picker,
		// releases the service and unregisters from the UI event bus, all before super.onDestroy.
		if (isAdvancedMode() && shouldUnbindService) {
			if (TrepnLog.isMockSensor()) {
				TrepnLog.logDebugFormatted(TAG, "Destroying Activity: %s.", new Object[] { TAG });
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			stopProfilerService();

			UiEventBus.getCallbacks().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In advanced mode while profiling, Back and Home send the task to the background and
		// consume the key instead of using the default handling.
		if (!isAdvancedMode()
				|| (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME)) {
			return super.onKeyDown(keyCode, event);
		}

		if (isProfiling()) {
			moveTaskToBack(true);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A stop request in a new intent is honoured only in advanced mode.
		if (!isAdvancedMode()) {
			return;
		} else {
			handleStopProfilingIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (isAdvancedMode()) {
			switch (item.getItemId()) {
			// Switching off advanced mode rebuilds the views in preset mode and shows its help;
			// returning true keeps the superclass from handling the item.
			case R.id.menu_settings_preset_mode:
				AppPreferences.getInstance().setAdvancedMode(this, false);
				setupViews(false);
				showPresetModeHelp();
				return true;
			default:
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleEvent(UiEvent event) {
		ProfilingManager.getInstance().getProfileData();
		// runOnUiThread runs the prompt or the dismissal on the UI thread, whichever thread
		// delivers the event; other event states are ignored.
		switch (event.getState()) {
		case ERROR:
			runOnUiThread(new ShowPromptRunnable(this));
			break;
		case SHOW_MAIN_ACTIVITY:
			runOnUiThread(new DismissDialogRunnable(this));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// In advanced mode the menu is cleared and rebuilt on every preparation: the main menu
		// when idle or saving, the help menu otherwise, and true makes it show. Without a session,
		// or outside advanced mode, the superclass decides.
		if (isAdvancedMode()) {
			MenuInflater inflater = getMenuInflater();
			menu.clear();
			ProfileSession session = ProfilingManager.getInstance()
					.getProfileData();
			if (session != null) {
				switch (session.getState()) {
				case NOT_RUNNING:
				case SAVING:
					inflater.inflate(R.menu.main, menu);
					return true;
				default:
					inflater.inflate(R.menu.help, menu);
					return true;
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
