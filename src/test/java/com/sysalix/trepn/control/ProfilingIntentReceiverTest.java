package com.sysalix.trepn.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.StatisticsRegistry;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.database.DatabaseHelper;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.stubs.daemon.DaemonStandIn;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** broadcasts, as `adb shell am broadcast` sends them, drive the started app. */
@RunWith(RobolectricTestRunner.class)
public class ProfilingIntentReceiverTest {

   /**
    * Application context used to resolve every action and extra name from string resources and to
    * send the broadcasts.
    */
   private final Context app = RuntimeEnvironment.getApplication();
   private ServiceController<TrepnService> service;
   private DaemonStandIn daemon;
   /**
    * External storage joined with the app's directory name from resources; the runs, exports and
    * saved database files are looked up here.
    */
   private File trepnDir;

   @Before
   public void startApp() throws Exception {
      AppHost.mountStorage();
      AppHost.dataDirAtPhonePath();
      // in the background, where the overlays show
      AppHost.appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
      // a phone with the profiler daemon running
      daemon = DaemonStandIn.start(DaemonStandIn.SOCKET_NAME, 4,
            new DaemonStandIn.Sensor(1, 3, 1f, -1, "Battery Current", 250000));
      service = AppHost.serviceOnBind();
      AppHost.launchAccepted();
      trepnDir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.database_trepn_directory));
   }

   @After
   public void stopApp() {
      // The service is destroyed while the daemon it was started against is still up, and the
      // daemon is stopped last.
      service.destroy();
      daemon.stop();
   }

   /**
    * The extra id 0 is never resolved, because the extra is only added when a value is given.
    */
   private void broadcast(int action) {
      broadcast(action, 0, null);
   }

   /**
    * `action` and `extra` are string resource ids, not the strings themselves, and a null value
    * sends the action bare.
    */
   private void broadcast(int action, int extra, String value) {
      Intent intent = new Intent(app.getString(action));
      if (value != null) {
         intent.putExtra(app.getString(extra), value);
      }
      app.sendBroadcast(intent);
      AppHost.idle();
   }

   /**
    * Polls up to 100 times, idling the app and sleeping 50 ms between checks, so about 5 s in all;
    * if `done` is true on the third check, only two sleeps happen. The final `assertTrue` calls
    * `done` once more, so running out of tries fails the test instead of passing silently.
    */
   private static void await(Callable<Boolean> done) throws Exception {
      for (int i = 0; i < 100 && !done.call(); i++) {
         AppHost.idle();
         Thread.sleep(50);
      }
      assertTrue(done.call());
   }

   /**
    * Reads the session state from the `ProfilingManager` singleton, so every check sees the same
    * profile data the broadcasts change.
    */
   private static SessionState state() {
      return ProfilingManager.getInstance().getProfileData().getState();
   }

   @Test
   public void startWithDatabaseNameSavesTheRunUnderItAndExportsIt() throws Exception {
      broadcast(R.string.action_start_profiling, R.string.action_start_profiling_database_file, "bcast_run");
      assertEquals(SessionState.PROFILING, state());

      // Stopping takes effect within the broadcast's idle, and the run is saved under the name the
      // start extra gave it.
      broadcast(R.string.action_stop_profiling);
      assertEquals(SessionState.NOT_RUNNING, state());
      assertTrue(new File(trepnDir, "bcast_run.db").isFile());

      broadcast(R.string.action_export_to_csv, R.string.action_export_db_input_file, "bcast_run");
      // The export finishes later, so this waits until the CSV has content and the state has
      // returned to NOT_RUNNING.
      await(() -> new File(trepnDir, "bcast_run.csv").length() > 0 && state() == SessionState.NOT_RUNNING);

      // a saved run with an application state from 1234.567 s to 1294.567 s into it: each time
      // is one cell
      TaskInfo level = new TaskInfo(2, 2, "level 2", 1234567L, 1294567L);
      StatsHolder stats = new StatsHolder();
      StatisticsRegistry inLevel = new StatisticsRegistry();
      inLevel.putStatistics(new SensorStatistics(117, "CPU Load", MetricType.CPU_USAGE, 30, 1, 1234567L, 1234567L, 30, true));
      stats.getEventStats().putStats(level, inLevel);
      // A database is written straight to the Trepn directory as `states.db`, so the export
      // broadcast can find it by the bare name `states`.
      DatabaseHelper db = StorageManager.getCallbacks().createDatabase(app, new File(trepnDir, "states.db").getPath());
      db.open(AccessMode.READ_WRITE);
      db.saveMetadata(new ProfileSession());
      // One application state sample, taken at the state's start time.
      db.saveApplicationStateSamples(140, "Application State", MetricType.APPLICATION_STATE.getId(), false,
            new TaskSample(1234567L, level));
      db.saveStatistics(stats);
      db.close();

      broadcast(R.string.action_export_to_csv, R.string.action_export_db_input_file, "states");
      File csv = new File(trepnDir, "states.csv");
      await(() -> csv.length() > 0 && state() == SessionState.NOT_RUNNING);
      // The times are stored in milliseconds and written in seconds with two decimals: 1234567 ms
      // becomes 1234.567 s and is shown as 1234.57, and 1294567 ms is shown as 1294.57.
      assertTrue(Files.readAllLines(csv.toPath()).contains(
            "App State 2,\"level 2\",Start Time: 1234.57 s,End Time: 1294.57 s"));
   }

   @Test
   public void savedPreferencesLoadBackByNameOnceTheirFolderExists() throws Exception {
      SharedPreferences points = app.getSharedPreferences(app.getString(R.string.preferences_saved_data_points), 0);
      // Takes one saved data point key, so the app's defaults must hold at least one; `next()`
      // throws on an empty set.
      String point = points.getAll().keySet().iterator().next();
      File saved = new File(Environment.getExternalStorageDirectory(),
            app.getString(R.string.preferences_configuration_default_save_path) + "/bcast_prefs.xml");

      // The folder a phone gets from the settings' import/export: without it nothing is saved.
      broadcast(R.string.action_save_preferences, R.string.action_save_preferences_file, "bcast_prefs");
      assertFalse(saved.exists());

      // `mkdirs` returns true only when it creates the folder, which proves the folder was absent
      // during the first save.
      assertTrue(saved.getParentFile().mkdirs());
      broadcast(R.string.action_save_preferences, R.string.action_save_preferences_file, "bcast_prefs");
      // `bcast_prefs.xml` ends up as a folder, and the data points file is written inside it.
      assertTrue(new File(saved, app.getString(R.string.preferences_saved_data_points_file)).isFile());

      // `commit` writes synchronously, so the key is gone before the load broadcast puts it back
      // from the saved file.
      points.edit().remove(point).commit();
      broadcast(R.string.action_load_preferences, R.string.action_load_preferences_file, "bcast_prefs");
      assertTrue(points.contains(point));
   }

   @Test
   public void overlaysHideAndShowWhileProfiling() throws Exception {
      // A graph overlay of the CPU load, as the overlay settings make one.
      assertEquals(ErrorCode.SUCCESS, AppPreferences.getInstance().createOverlay(app, -1,
            app.getString(R.string.preferences_overlay_type_graph), "CPU", 1101, 0xff00ff00, -1, 0));
      // The overlay exists before profiling starts but only becomes visible some time after the
      // start broadcast, hence the `await`.
      broadcast(R.string.action_start_profiling);
      final OverlayManager overlays = OverlayManager.getInstance();
      await(() -> overlays.hasVisibleOverlay());

      // Hiding and showing both take effect within the broadcast's idle, with no waiting.
      broadcast(R.string.action_hide_overlays);
      assertFalse(overlays.hasVisibleOverlay());
      broadcast(R.string.action_show_overlays);
      assertTrue(overlays.hasVisibleOverlay());
      // Profiling is stopped here, before teardown destroys the service.
      broadcast(R.string.action_stop_profiling);
   }

   @Test
   public void mpdecisionStopsAndStartsThroughTheDaemon() throws Exception {
      broadcast(R.string.action_stop_mpdecision);
      // `isMpdecisionRunning` returns a `Boolean`; comparing it through `Boolean.FALSE.equals`
      // makes a null count as not yet done instead of throwing on unboxing.
      await(() -> Boolean.FALSE.equals(daemon.isMpdecisionRunning()));
      broadcast(R.string.action_start_mpdecision);
      await(() -> Boolean.TRUE.equals(daemon.isMpdecisionRunning()));
   }

   @Test
   public void tuneupKitStartAndStopProfileTheNamedApp() throws Exception {
      // Built by hand because this start needs two extras, and the helper adds at most one.
      Intent start = new Intent(app.getString(R.string.action_atuk_start_profiling));
      start.putExtra(app.getString(R.string.intent_extra_atuk_start_profiling_package_name), app.getPackageName());
      start.putExtra(app.getString(R.string.intent_extra_atuk_start_profiling_database_file), "tuneup");
      app.sendBroadcast(start);
      // Unlike the plain start, this state is awaited rather than asserted right after the idle.
      await(() -> state() == SessionState.PROFILING);
      assertEquals(OverlayPreset.APP_TUNEUP_KIT, ProfilingManager.getInstance().getProfileData().getPreset());

      broadcast(R.string.action_atuk_stop_profiling);
      assertEquals(SessionState.NOT_RUNNING, state());
      // The tuneup kit's stop saves the run under the database name from its start intent.
      assertTrue(new File(trepnDir, "tuneup.db").isFile());
   }
}
