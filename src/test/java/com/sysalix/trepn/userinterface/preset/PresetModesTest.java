/*
 * Robolectric test that clicks each preset button on the main screen. Overlay presets must start
 * profiling at once and show their overlay when the app goes to the background. Screen presets
 * must start their activity; graph screens must then fill with samples, while app-list screens
 * must bind their list or show a message. The helpers overlay and open move the app's process
 * importance and check ProfilingManager's session state around each click, and awaitSamples polls
 * the statistics cache. After the test, any profiling left running on the service is stopped.
 */
package com.sysalix.trepn.userinterface.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.main.TrepnActivity;
import com.sysalix.trepn.userinterface.overlays.BarChartOverlay;
import com.sysalix.trepn.userinterface.overlays.GraphOverlay;
import com.sysalix.trepn.userinterface.overlays.Windows;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** each main-screen preset opens its screen with live data, or starts profiling with its overlay. */
@RunWith(RobolectricTestRunner.class)
public class PresetModesTest {

   @After
   public void stopProfiling() {
      // The service instance is null when no test step created it.
      if (TrepnService.getInstance() != null) {
         TrepnService.getInstance().stopProfiling();
      }
   }

   @Test
   public void presetsOpenTheirScreensOrOverlays() throws Exception {
      AppHost.serviceOnBind();
      // The app has to be in front for its buttons to be clicked.
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      TrepnActivity main = AppHost.launchAccepted();

      View frequency = overlay(main, R.id.button_cpu_frequency_overlay_default_view, BarChartOverlay.class);
      // Stops the frequency session before the load preset starts a new one.
      main.getService().stopProfiling();
      AppHost.idle();
      // Started right away: its overlay stays when the stopped session's watcher ends.
      View load = overlay(main, R.id.button_cpu_usage_overlay_default_view, GraphOverlay.class);
      // The frequency overlay must go, and awaitWatchers waits until one watcher is left,
      // returning the count.
      assertTrue(Windows.awaitRemoved(frequency));
      assertEquals(1, Windows.awaitWatchers(1));
      AppHost.idle();
      // The load overlay is still shown after the old session's watcher ended.
      assertTrue(Windows.shown().contains(load));
      main.getService().stopProfiling();
      assertTrue(Windows.awaitRemoved(load));

      // Overlays needed the background; the screen presets are clicked with the app in front
      // again.
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      open(main, R.id.button_cpu_usage_monitor_default_view, CpuUsageMonitorActivity.class);
      open(main, R.id.button_mobile_data_detective_default_view, MobileDataDetectiveActivity.class);
      open(main, R.id.button_performance_graph_default_view, PerformanceGraphActivity.class);
      open(main, R.id.button_network_usage_overlay_default_view, NetworkUsageActivity.class);
   }

   private static View overlay(TrepnActivity main, int button, Class<? extends View> type) throws Exception {
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      main.findViewById(button).performClick();
      // Profiling must already be running right after the click, before any overlay appears.
      assertEquals(SessionState.PROFILING, ProfilingManager.getInstance().getProfileData().getState());
      // Overlays are awaited only after the process is sent to the background.
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
      View shown = Windows.await(type);
      // The type's simple name is the failure message when no overlay of that type appears.
      assertTrue(type.getSimpleName(), shown != null);
      return shown;
   }

   private static void open(TrepnActivity main, int button, Class<? extends Activity> screen) throws Exception {
      main.findViewById(button).performClick();
      Intent intent = shadowOf(main).getNextStartedActivity();
      // The click must have started exactly the expected screen class, and the session must
      // already be profiling.
      assertEquals(screen.getName(), intent.getComponent().getClassName());
      assertEquals(SessionState.PROFILING, ProfilingManager.getInstance().getProfileData().getState());

      ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
      // PresetActivity subclasses are the graph screens, checked for samples; the others are app
      // lists.
      if (PresetActivity.class.isAssignableFrom(screen)) {
         assertTrue(screen.getSimpleName(), awaitSamples());
      } else {
         // The app lists are bound to the session's per-app stats, or say why the phone has none.
         ListView list = (ListView) controller.get().findViewById(android.R.id.list);
         View toast = controller.get().findViewById(R.id.trepn_toast_container);
         assertTrue(screen.getSimpleName(), list.getAdapter() != null || toast.getVisibility() == View.VISIBLE);
      }
      // Leaving the screen ends its session.
      controller.pause().stop().destroy();
      // Destroying the screen must leave the session NOT_RUNNING.
      assertEquals(SessionState.NOT_RUNNING, ProfilingManager.getInstance().getProfileData().getState());
   }

   /** Waits (5 s at most) for the graph screens' series to hold samples of the running session. */
   private static boolean awaitSamples() throws InterruptedException {
      // 100 rounds of 50 ms give the 5 s limit; each round idles first so that posted sampling
      // work can run.
      for (int i = 0; i < 100; i++) {
         AppHost.idle();
         for (Object series : ProfilingManager.getInstance().getStatisticsCache().getSensorLineList()) {
            // A series counts as filled once the collection returned by getLock is not empty.
            if (!((MetricSeries) series).getLock().isEmpty()) {
               return true;
            }
         }
         Thread.sleep(50);
      }
      return false;
   }
}
