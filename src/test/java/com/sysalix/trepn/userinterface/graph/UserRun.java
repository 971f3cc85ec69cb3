/*
 * Drives a whole profiling session through the UI under Robolectric, for tests that need recorded
 * data. profile prepares storage, the service and, optionally, two fake running apps. It then
 * accepts the licence, turns on advanced mode, writes the app-stats setting and clicks the system
 * profiling button. Next it builds the ProfilingActivity that the click asked for and polls with
 * await until enough CPU load samples exist. stop and saveAndAnalyze must come after profile,
 * because they click buttons in the screens it holds, and saveAndAnalyze calls stop itself. Run
 * state lives in ProfilingManager's singleton, which profile resets first.
 */
package com.sysalix.trepn.userinterface.graph;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.advanced.AnalyzeRunActivity;
import com.sysalix.trepn.userinterface.advanced.ProfilingActivity;
import com.sysalix.trepn.userinterface.main.AnalyzeRunDialog;
import com.sysalix.trepn.userinterface.main.TrepnActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A run made as a user makes it: licence, advanced mode, Start profiling; Stop keeps the database. */
public final class UserRun {

   /**
    * Key of the CPU Load line in the statistics cache; OverlaysTest passes the same number as an
    * overlay data point.
    */
   public static final int CPU_LOAD = 117;

   /**
    * The accepted main screen; saveAndAnalyze clicks its Analyze button once stop has returned.
    */
   public final TrepnActivity main;
   /**
    * Controller of the profiling screen that the Profile system click started; stop reaches its
    * current activity through get().
    */
   public final ActivityController<ProfilingActivity> profiling;

   private UserRun(TrepnActivity main, ActivityController<ProfilingActivity> profiling) {
      this.main = main;
      this.profiling = profiling;
   }

   /** Profiles until CPU Load has the samples; with appStats ("show app stats" on) apps Alpha and Beta run. */
   public static UserRun profile(boolean appStats, final int samples) throws Exception {
      ProfilingManager.getInstance().reset(); // a fresh process: the app's statics outlive a test
      AppHost.mountStorage();
      // Both fake apps get pids that exist on the host: the test JVM's own, found by resolving
      // /proc/self, and 1. So Alpha is listed at the test's pid and Beta at pid 1.
      if (appStats) runApps(Integer.parseInt(new File("/proc/self").getCanonicalFile().getName()), 1);
      AppHost.serviceOnBind();
      TrepnActivity main = AppHost.launchAccepted();
      // Advanced mode is turned on from the menu before the setting is written and before the
      // profile button on the main screen is clicked.
      shadowOf(main).clickMenuItem(R.id.menu_settings_advanced_mode);
      PreferenceManager.getDefaultSharedPreferences(main).edit()
            .putBoolean(main.getString(R.string.preferences_saved_general_show_app_stats), appStats).commit();
      AppHost.idle();
      // start builds the activity from the intent this click queued, so the click must come first
      // and no other start may be queued in between.
      main.findViewById(R.id.button_profile_system).performClick();
      UserRun run = new UserRun(main, start(main, ProfilingActivity.class));
      // The CPU line must exist before its lock list is sized, and it must hold at least samples
      // entries. With appStats the summary must list exactly the two fake apps; without it, that
      // part is true. If 30 s pass first, await returns false and the assertion fails.
      assertTrue(await(() -> ProfilingManager.getInstance().getStatisticsCache().getSensorLine(CPU_LOAD) != null
            && ProfilingManager.getInstance().getStatisticsCache().getSensorLine(CPU_LOAD).getLock().size() >= samples
            && (!appStats || ProfilingManager.getInstance().getStatsHolder().getSummaryStats().getLock().size() == 2)));
      return run;
   }

   /** Stops the run with its Stop button and keeps its database. */
   public void stop() throws Exception {
      // Stop only opens a dialog; the idle lets it be shown so getLatestDialog returns it, and its
      // file_chooser_button is the choice that keeps the database.
      profiling.get().findViewById(R.id.button_stop_profiling).performClick();
      AppHost.idle();
      ShadowDialog.getLatestDialog().findViewById(R.id.file_chooser_button).performClick();
      // The profiling screen finishes some time after the save, so it is polled rather than
      // checked once.
      assertTrue(await(() -> profiling.get().isFinishing()));
   }

   /** Stops the run and opens it from Analyze runs. */
   public ActivityController<AnalyzeRunActivity> saveAndAnalyze() throws Exception {
      stop();
      main.findViewById(R.id.button_analyze_run).performClick();
      // The Analyze dialog is awaited before it is read, since it shows only after queued work
      // runs.
      assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AnalyzeRunDialog));
      Dialog runs = ShadowDialog.getLatestDialog();
      // Ticking the check box in the view built for position 0 selects the first listed run; the
      // test relies on that being the run just stopped.
      ListView list = (ListView) runs.findViewById(R.id.runs);
      ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.selected)).setChecked(true);
      runs.findViewById(R.id.file_chooser_button).performClick();
      // The dialog's chooser button is the last click on main's side that starts an activity, and
      // start turns it into the AnalyzeRunActivity.
      return start(main, AnalyzeRunActivity.class);
   }

   /** Starts the activity that the last click in {@code from} asked for. */
   public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
      // The first idle lets the click's posted work queue its start. setup then runs the activity
      // through create, start and resume, and the last idle runs work posted during setup.
      // getNextStartedActivity consumes the queued intent, so each intent can be started once; if
      // none is queued, buildActivity gets null.
      AppHost.idle();
      ActivityController<T> started = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
      AppHost.idle();
      return started;
   }

   /** Runs what is due, then waits, for at most 30 s, until the condition holds. */
   public static boolean await(Callable<Boolean> condition) throws Exception {
      // The loop always idles and sleeps once before the first check, so a condition already true
      // still costs 50 ms. The last call checks again instead of reusing the loop's result, so a
      // condition that turns true right at the deadline still passes. Example: a condition true on
      // its third check returns after about 150 ms.
      long end = System.currentTimeMillis() + 30000;
      do {
         AppHost.idle();
         Thread.sleep(50);
      } while (!condition.call() && System.currentTimeMillis() < end);
      return condition.call();
   }

   /**
    * Installs one package per pid, named com.example.app0, com.example.app1 and so on, with uids
    * 10100, 10101 and so on. The first is labelled Alpha and every other Beta. It then replaces
    * the activity manager's list of running processes with these entries.
    */
   private static void runApps(int... pids) {
      Application app = RuntimeEnvironment.getApplication();
      List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
      for (int i = 0; i < pids.length; i++) {
         PackageInfo info = new PackageInfo();
         info.packageName = "com.example.app" + i;
         info.applicationInfo = new android.content.pm.ApplicationInfo();
         info.applicationInfo.packageName = info.packageName;
         info.applicationInfo.uid = 10100 + i;
         info.applicationInfo.nonLocalizedLabel = i == 0 ? "Alpha" : "Beta";
         shadowOf(app.getPackageManager()).installPackage(info);
         // The process names its package as process name and as its only package; the uid is set
         // on the next line because this constructor takes none.
         RunningAppProcessInfo process = new RunningAppProcessInfo(info.packageName, pids[i], new String[] {info.packageName});
         process.uid = info.applicationInfo.uid;
         processes.add(process);
      }
      shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
   }
}
