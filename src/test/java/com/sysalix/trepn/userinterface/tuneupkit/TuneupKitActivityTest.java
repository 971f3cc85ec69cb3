/*
 * Robolectric tests of the tune-up kit, started from its launcher intent. The main test goes
 * through the settings dialog, the app picker, the delayed start and the dashboard. It then checks
 * the report, recommendations and e-mail file, and reopens the saved run to get the same figures
 * back. acceptLicence adds a fake launchable game, mounts storage, binds the service and accepts
 * the licence on TrepnActivity; tests that need the kit call it first. await polls with idles, and
 * open builds the activity that the previous screen started.
 */
package com.sysalix.trepn.userinterface.tuneupkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.*;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.*;
import com.sysalix.trepn.database.DatabaseHelper;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.statistics.StatsHolder;
import com.sysalix.trepn.userinterface.main.AnalyzeRunDialog;
import com.sysalix.trepn.userinterface.main.TrepnActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** the tune-up kit from its own launcher entry, from its settings to the report and a saved run. */
@RunWith(RobolectricTestRunner.class)
public class TuneupKitActivityTest {

   /**
    * Builds the kit from a launcher intent and idles so its first dialogs are posted.
    */
   static ActivityController<TuneupKitActivity> startKit() {
      ActivityController<TuneupKitActivity> kit = Robolectric.buildActivity(TuneupKitActivity.class, new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), TuneupKitActivity.class)).setup();
      AppHost.idle();
      return kit;
   }

   /** A phone with one more app; the licence accepted on TrepnActivity's screen. */
   static void acceptLicence() {
      // A launchable app with package com.example.game and uid 12345, registered for launcher
      // intents so the kit's picker can list it.
      ResolveInfo game = new ResolveInfo();
      game.activityInfo = new ActivityInfo();
      game.activityInfo.packageName = game.activityInfo.name = "com.example.game";
      game.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
      game.activityInfo.applicationInfo.packageName = "com.example.game";
      game.activityInfo.applicationInfo.uid = 12345;
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), game);
      AppHost.mountStorage();
      AppHost.serviceOnBind();
      AppHost.launchAccepted();
   }

   /**
    * Up to 100 checks 50 ms apart, about 5 s, with an idle after each sleep; it returns silently
    * on timeout, so callers assert afterwards.
    */
   static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
      for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
         Thread.sleep(50);
         AppHost.idle();
      }
   }

   /**
    * The previous screen must have started exactly the given class; that activity is then built
    * from its intent.
    */
   static <T extends Activity> T open(Activity from, Class<T> type) {
      Intent intent = shadowOf(from).getNextStartedActivity();
      assertEquals(type.getName(), intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   /**
    * Each child of the LinearLayout counts as one row.
    */
   static int rows(Activity activity, int id) {
      return ((LinearLayout) activity.findViewById(id)).getChildCount();
   }

   static String text(Activity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }

   @After
   public void endSession() {
      AppHost.endSession();
   }

   @Test
   public void profilesAnAppThenReportsAndReopensTheSavedRun() throws Exception {
      acceptLicence();
      // Counts service connections before the kit starts, so the kit's own extra binding shows as
      // bound + 1.
      int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
      ActivityController<TuneupKitActivity> controller = startKit();
      TuneupKitActivity kit = controller.get();
      assertEquals(bound + 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

      // Settings (default duration, 1 s delayed start), the app, the start prompt, the countdown.
      Dialog settings = ShadowDialog.getLatestDialog();
      ((EditText) settings.findViewById(R.id.profiling_delayed_start_edittext)).setText("1");
      // Keeps the default duration, with the delayed start set to 1 s.
      settings.findViewById(R.id.next_button).performClick();
      AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
      // Picks the last app in the list, which the package assertion below expects to be
      // com.example.game, and then confirms the start prompt.
      shadowOf(picker).clickOnItem(picker.getListView().getCount() - 1);
      ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      AppHost.idle();
      // A delayed start shows the countdown dialog first.
      assertEquals(kit.getString(R.string.tuneupkit_delayed_start_profiling_dialog_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
      ProfileSession session = ProfilingManager.getInstance().getProfileData();
      // Profiling starts once the 1 s delay has passed.
      await(() -> session.getState() == SessionState.PROFILING);
      assertEquals("com.example.game", session.getPackageName());
      // The default duration gives a limit of 60000.
      assertEquals(60000, session.getLimit());

      // The dashboard; stop: the report with per-core rows, recommendations and the e-mail.
      TextView load = kit.findViewById(R.id.metadata_performance_values);
      await(() -> load.length() > 0);
      // await does not fail on timeout, so the filled dashboard is asserted here.
      assertTrue(load.length() > 0);
      kit.findViewById(R.id.button_stop_profiling).performClick();
      TuneupKitReportActivity report = open(kit, TuneupKitReportActivity.class);
      int cores = rows(report, R.id.report_per_core_load);
      assertTrue(cores > 0);
      // The run's figures: the largest CPU Load sample, the first and the largest Memory Usage one.
      StatsHolder stats = ProfilingManager.getInstance().getStatsHolder();
      // Sensor ids come from integer resources, not literals.
      SensorStatistics cpu = stats.getSensorStats().getStatistics(kit.getResources().getInteger(R.integer.sensor_cpu_overall_load));
      SensorStatistics memory = stats.getSensorStats().getStatistics(kit.getResources().getInteger(R.integer.sensor_memory_usage));
      assertTrue(memory.getSampleCount() > 0 && stats.getTimeStats().getSystemMemoryInitial() > 0);
      assertEquals((int) memory.getMaxValue(), stats.getTimeStats().getSystemMemoryPeak());
      // The report shows the largest CPU sample cut to an int plus ".0%", e.g. 87.4 becomes
      // "87.0%".
      assertEquals((int) cpu.getMaxValue() + ".0%", text(report, R.id.report_cpu_load_max));
      // These three figures are kept to compare with the report of the reopened run.
      String figures = text(report, R.id.report_cpu_load_max) + text(report, R.id.report_system_memory_initial)
            + text(report, R.id.report_system_memory_peak);
      assertFalse(figures.contains(kit.getString(R.string.tuneupkit_dashboard_label_not_available)));
      report.findViewById(R.id.button_recommendations).performClick();
      assertTrue(rows(open(report, RecommendationsActivity.class), R.id.recommendations_layout_root) > 0);
      report.findViewById(R.id.button_email_report).performClick();
      // The e-mail button starts a chooser whose EXTRA_INTENT is the send intent; its EXTRA_STREAM
      // points to the HTML report file read below.
      Intent send = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
      Uri html = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertTrue(new String(Files.readAllBytes(new File(html.getPath()).toPath())).contains("AVERAGE CPU" + cores + "LOAD"));
      report.finish();

      // Analyse saved runs: the run just made, opened from its database into the report.
      controller.pause().resume();
      kit.findViewById(R.id.button_analyze_run).performClick();
      await(() -> ShadowDialog.getLatestDialog() instanceof AnalyzeRunDialog);
      Dialog runs = ShadowDialog.getLatestDialog();
      ListView list = runs.findViewById(R.id.runs);
      // The run just made is the only saved one.
      assertEquals(1, list.getAdapter().getCount());
      list.getAdapter().getView(0, null, list).performClick();
      runs.findViewById(R.id.file_chooser_button).performClick();
      report = open(kit, TuneupKitReportActivity.class);
      // Reopening loads the same database file that the profiled session wrote.
      assertEquals(session.getDatabaseName(), ProfilingManager.getInstance().getProfileData().getDatabaseFile().getName());
      assertEquals(cores, rows(report, R.id.report_per_core_load));
      // A new StatsHolder is built from the database, yet it gives the same core rows and figures.
      assertNotSame(stats, ProfilingManager.getInstance().getStatsHolder());
      assertEquals(figures, text(report, R.id.report_cpu_load_max) + text(report, R.id.report_system_memory_initial)
            + text(report, R.id.report_system_memory_peak));
   }

   @Test
   public void aStartBeforeTheLicenceGoesToTheLicenceScreen() {
      AppHost.serviceOnBind();
      TuneupKitActivity kit = startKit().get();
      // Without an accepted licence the kit finishes at once, sends the user to TrepnActivity and
      // leaves no service bound.
      assertTrue(kit.isFinishing());
      assertEquals(TrepnActivity.class.getName(), shadowOf(kit).getNextStartedActivity().getComponent().getClassName());
      assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
   }

   static void chooseDuration(int label, String custom) {
      Dialog settings = ShadowDialog.getLatestDialog();
      Spinner durations = settings.findViewById(R.id.duration_spinner);
      // The duration is chosen by its label text, so the spinner position follows the adapter's
      // order.
      durations.setSelection(((ArrayAdapter<CharSequence>) durations.getAdapter()).getPosition(settings.getContext().getString(label)));
      AppHost.idle();
      ((EditText) settings.findViewById(R.id.duration_custom_edittext)).setText(custom);
      settings.findViewById(R.id.next_button).performClick();
      AppHost.idle();
   }

   @Test
   public void onlyAShortLimitWarnsOfALowDuration() {
      acceptLicence();
      TuneupKitActivity kit = startKit().get();
      chooseDuration(R.string.tuneupkit_settings_dialog_duration_label_manual, "");
      // Manual duration with an empty custom field gives -1 and goes straight to the app prompt
      // without a warning.
      assertEquals(-1, kit.durationSeconds);
      assertEquals(kit.getString(R.string.profile_app_prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

      kit.findViewById(R.id.button_settings).performClick();
      chooseDuration(R.string.tuneupkit_settings_dialog_duration_label_custom, "12");
      assertEquals(12, kit.durationSeconds);
      // A 12 s custom limit brings up the low-duration warning instead.
      assertEquals(kit.getString(R.string.tuneupkit_settings_low_duration_warning_dialog_title),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
   }

   @Test
   public void reportShowsMobileAndWifiBytesInTheirRowsAndASavedRunKeepsItsCounters() {
      acceptLicence();
      ProfileSession session = ProfilingManager.getInstance().getProfileData();
      session.setPackageName("com.example.game");
      session.setPerAppNetworkStatsSupported(true);
      // The session is marked as an analysed run of the game, with per-app network stats
      // supported.
      session.setState(SessionState.ANALYZING);
      // As the database loads them: mobile sent, mobile received, other (Wi-Fi) sent, received.
      ProfilingManager.getInstance().getStatsHolder().getSummaryStats().put(new AppStats(
            12345, "com.example.game", "Game", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1000, 2000, 3000, 4000));
      Activity report = Robolectric.buildActivity(TuneupKitReportActivity.class).setup().get();
      int[] rows = {R.id.report_network_mobile_sent, R.id.report_network_mobile_received,
            R.id.report_network_wifi_sent, R.id.report_network_wifi_received};
      for (int i = 0; i < rows.length; i++) {
         // The last four AppStats values, 1000 to 4000 bytes, show as 1.0 to 4.0 KB, so row i
         // reads (i + 1) + ".0 KB".
         assertEquals((i + 1) + ".0 KB", ((TextView) report.findViewById(rows[i])).getText().toString());
      }

      // A separate database in the cache directory, so the round trip does not touch the session's
      // own run.
      DatabaseHelper store = new DatabaseHelper(report, new File(report.getCacheDir(), "run.db").getPath());
      store.open(AccessMode.READ_WRITE);
      StatsHolder stats = new StatsHolder();
      stats.getTimeStats().setCpuLoadMax(87);
      assertTrue(store.saveStatistics(stats) && store.saveTuneupKitStatistics(session, stats));
      // The CPU load maximum of 87 must survive being saved and loaded again.
      assertEquals(87, store.loadStatistics().getTimeStats().getCpuLoadMax());
   }
}
