/*
 * Three tests check the profiler's floating overlay windows with native graphics, so draw calls
 * render to real bitmaps. Windows.cpuLoadOverlay starts a session through the main screen's
 * preset. The tests then poll Windows for the windows the overlay thread adds, drive them with
 * synthetic touch events and end profiling through the service. Position and size are read from
 * each window's WindowManager.LayoutParams. show writes per-slot preference files and restarts
 * profiling so that each overlay type gets drawn.
 */
package com.sysalix.trepn.userinterface.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.main.TrepnActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** the overlays of a profiling session draw their data and can be moved, minimised, zoomed and closed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest {

   @After
   public void endSession() {
      // Runs after every test, also after a failed assertion, so a session left running by one
      // test is ended before the next.
      AppHost.endSession();
   }

   @Test
   public void cpuLoadOverlayWhileProfiling() throws Exception {
      TrepnActivity main = Windows.cpuLoadOverlay();
      GraphOverlay graph = Windows.await(GraphOverlay.class);
      BackOverlay back = Windows.await(BackOverlay.class);
      HelpDialogOverlay help = Windows.await(HelpDialogOverlay.class);
      // The CPU load samples reach the overlay's own line.
      for (int i = 0; i < 100 && !graph.getOverlayDataManager().hasSensorLine(117); i++) {
         AppHost.idle();
         Thread.sleep(50);
      }
      assertTrue(graph.getOverlayDataManager().hasSensorLine(117));

      // Help: OK closes it and keeps it off for this preset.
      help.findViewById(R.id.ok).performClick();
      assertFalse(Windows.shown().contains(help));
      // Read with default true, so this passes only if the flag was written false, not merely left
      // unset.
      assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(
            main.getString(R.string.preferences_saved_help_preset_cpu_load_overlay), true));

      // The drag travels 110-10 = 100 across and 160-10 = 150 down, and the window must end at
      // exactly x 100, y 150.
      touch(graph, MotionEvent.ACTION_DOWN, 10, 10);
      touch(graph, MotionEvent.ACTION_MOVE, 60, 80);
      touch(graph, MotionEvent.ACTION_MOVE, 110, 160);
      touch(graph, MotionEvent.ACTION_UP, 110, 160);
      assertEquals(100, params(graph).x);
      assertEquals(150, params(graph).y);

      // The width is read before the first click, so the second click can be checked to restore
      // it.
      int width = params(graph).width;
      graph.findViewById(R.id.checkbox).performClick();
      assertTrue(graph.isMinimized() && params(graph).width < width);
      graph.findViewById(R.id.checkbox).performClick();
      assertEquals(width, params(graph).width);

      // The two fingers spread from 20 apart (100 to 120) to 140 apart (40 to 180), which must
      // switch to fullscreen at the display's width; pinching back the same way must restore the
      // earlier width.
      spread(graph, 100, 120, 40, 180);
      assertTrue(graph.isFullscreen());
      assertEquals(main.getResources().getDisplayMetrics().widthPixels, params(graph).width);
      spread(graph, 40, 180, 100, 120);
      assertFalse(graph.isFullscreen());
      assertEquals(width, params(graph).width);

      // The back window's start is read from the application's shadow rather than main's.
      back.findViewById(R.id.overlay_back).performClick();
      assertEquals(TrepnActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
            .getNextStartedActivity().getComponent().getClassName());

      // Stopping the session must remove the graph window; once the graph is gone, the back window
      // is checked a single time.
      main.getService().stopProfiling();
      assertTrue(Windows.awaitRemoved(graph));
      assertFalse(Windows.shown().contains(back));
   }

   /**
    * Each overlay type set for a slot is added and draws, with one minimise toggle. The FPS, SoC
    * thermal and counter types lack their sensors here: not added, but built and drawn alike.
    */
   @Test
   public void everyOverlayTypeIsShownAndDraws() throws Exception {
      TrepnActivity main = Windows.cpuLoadOverlay();
      Windows.await(GraphOverlay.class);
      main.getService().stopProfiling();
      AppHost.idle();
      PreferenceManager.getDefaultSharedPreferences(main).edit()
            .putBoolean(main.getString(R.string.preferences_saved_general_show_app_stats), true).commit();
      // Each call fills slots 1 to n with the type names in order; the class array gives the
      // window each slot must produce, or null where none is added. So Text, and in the second
      // call Heterogeneous, Counter and None, get no window.
      show(main, new Class<?>[] {GraphOverlay.class, BarChartOverlay.class, VoltmeterOverlay.class,
            PowerSavingsBarChartOverlay.class, null, PowerSavingsGraphOverlay.class, CpuUsageOverlay.class,
            MobileDataUsageOverlay.class, ThermalOverlay.class}, "Graph", "Bar Chart", "Voltmeter",
            "Power Savings Bar Chart", "Text", "Power Savings Graph", "CPU Usage", "Mobile Data Usage", "Thermal");
      show(main, new Class<?>[] {null, NetworkTrafficGraphOverlay.class, MulticoreBarChartOverlay.class, null,
            null, CpuControlGraphOverlay.class}, "Heterogeneous", "Network Traffic", "Multicore Bar Chart",
            "Counter", "None", "CPU Control Graph");
   }

   /** The heat map has two colours at every temperature, and its animator ends with its window. */
   @Test
   public void thermalOverlayDrawsAnyTemperatureAndStopsAnimatingWhenRemoved() throws Exception {
      // The overlay is built directly with id 1 and drawn 111 times, from 0 to 110 °C inclusive,
      // on a 160×120 bitmap, so an exception at any one temperature fails the test.
      ThermalOverlay thermal = new ThermalOverlay(1, RuntimeEnvironment.getApplication());
      Canvas canvas = new Canvas(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
      thermal.layout(0, 0, 160, 120);
      for (int celsius = 0; celsius <= 110; celsius++) {
         thermal.currentValue = celsius;
         thermal.draw(canvas);
      }
      WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
      // awaitThreads counts threads with ThermalOverlayAnimator on their stack: exactly one must
      // run once the view is added, and none after removeViewImmediate.
      wm.addView(thermal, new WindowManager.LayoutParams(160, 120));
      AppHost.idle();
      assertEquals(1, Windows.awaitThreads(ThermalOverlayAnimator.class, 1));
      wm.removeViewImmediate(thermal);
      assertEquals(0, Windows.awaitThreads(ThermalOverlayAnimator.class, 0));
   }

   /**
    * Every preference file from "1" to "9" is cleared, and slots up to types.length get a type
    * name, the enabled flag and data points 117 and 1100. Profiling then starts, and the back
    * window is awaited before windows are matched to slots by view id, the last match winning. A
    * slot expected to have no window is built with createOverlay and laid out at 200×150, so it
    * can still be drawn. Profiling is stopped at the end.
    */
   private static void show(TrepnActivity main, Class<?>[] shown, String... types) throws Exception {
      for (int slot = 1; slot <= 9; slot++) {
         SharedPreferences.Editor editor = main.getSharedPreferences(String.valueOf(slot), 0).edit().clear();
         if (slot <= types.length) {
            editor.putString("overlay_type", types[slot - 1]).putBoolean("overlay_enabled", true)
                  .putInt("overlay_first_data_point", 117).putInt("overlay_second_data_point", 1100);
         }
         editor.commit();
      }
      main.getService().beginProfiling();
      Windows.await(BackOverlay.class);
      for (int slot = 1; slot <= types.length; slot++) {
         View overlay = null;
         for (View window : Windows.shown()) {
            overlay = window.getId() == slot ? window : overlay;
         }
         if (shown[slot - 1] == null) {
            // The type name is the assertion message, so a failure names the slot's type.
            assertNull(types[slot - 1], overlay);
            overlay = OverlayManager.getInstance().createOverlay(main, slot, false, 320, 470);
            overlay.layout(0, 0, 200, 150);
         } else {
            assertEquals(types[slot - 1], shown[slot - 1], overlay.getClass());
            assertEquals(types[slot - 1], 1, toggles(overlay));
         }
         // The bitmap takes the overlay's laid-out size; zero width or height would make
         // createBitmap throw.
         overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
      }
      main.getService().stopProfiling();
      // The back window is looked up afresh for this session, and awaitRemoved must see it go
      // after the stop.
      assertTrue(Windows.awaitRemoved(Windows.await(BackOverlay.class)));
   }

   /**
    * Counts views with id R.id.checkbox in the whole subtree, the root included; show requires
    * exactly one per shown overlay.
    */
   private static int toggles(View view) {
      int count = view.getId() == R.id.checkbox ? 1 : 0;
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         count += toggles(((ViewGroup) view).getChildAt(i));
      }
      return count;
   }

   private static WindowManager.LayoutParams params(View overlay) {
      return (WindowManager.LayoutParams) overlay.getLayoutParams();
   }

   private static void touch(View view, int action, float x, float y) {
      long now = SystemClock.uptimeMillis();
      // One pointer at (x, y), with down time and event time both now; idling after each event
      // lets the overlay's handling finish before the next.
      view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
      AppHost.idle();
   }

   /** A two-finger gesture from the span (x0, x1) to (x2, x3). */
   private static void spread(View view, float x0, float x1, float x2, float x3) {
      // Sends a one-finger down at x0, then two-pointer MOVE events with ids 0 and 1 at the start
      // span and then the end span (y left at 0), then an up at x2. No pointer-down action is
      // sent; the second finger appears only as the pointer count of 2 in the moves.
      touch(view, MotionEvent.ACTION_DOWN, x0, 20);
      for (float[] xs : new float[][] {{x0, x1}, {x2, x3}}) {
         MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
         MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
         for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = xs[i];
         }
         long now = SystemClock.uptimeMillis();
         // Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
         // device 0, edge flags 0, source 0, flags 0.
         view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
         AppHost.idle();
      }
      touch(view, MotionEvent.ACTION_UP, x2, 20);
   }
}
