/*
 * Test helpers that read the windows added to Robolectric's window manager and poll for overlay
 * windows and threads to appear or go. Each wait loops on AppHost.idle and a short sleep, so
 * posted work runs while the overlay thread adds windows. Each one returns what it found when it
 * stops rather than failing, leaving the assertion to the caller.
 */
package com.sysalix.trepn.userinterface.overlays;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.userinterface.main.TrepnActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The phone's screen for overlay tests: the windows the app has added, and the app's start. */
public final class Windows {

   private Windows() {}

   /** Starts the app, accepts the licence and starts the main screen's CPU load overlay preset. */
   public static TrepnActivity cpuLoadOverlay() {
      AppHost.serviceOnBind();
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      TrepnActivity main = AppHost.launchAccepted();
      main.findViewById(R.id.button_cpu_usage_overlay_default_view).performClick();
      // The preset sends Trepn to the back; its overlays then show over the other apps.
      AppHost.appProcess(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
      return main;
   }

   public static List<View> shown() {
      WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
      // Copies the shadow's list, so callers can iterate it while overlays are added or removed.
      return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
   }

   /** The first shown window of the class, waiting (10 s at most) for the overlay thread to add it. */
   public static <T extends View> T await(Class<T> type) throws InterruptedException {
      // 200 tries of 50 ms give the 10 s. The class must match exactly, so subclasses are not
      // returned, and null comes back on timeout.
      for (int i = 0; i < 200; i++) {
         AppHost.idle();
         for (View v : shown()) {
            if (v.getClass() == type) {
               return type.cast(v);
            }
         }
         Thread.sleep(50);
      }
      return null;
   }

   /** Waits (10 s at most) until the window is gone. */
   public static boolean awaitRemoved(View window) throws InterruptedException {
      // Returns true once the window is absent, at once if it was never shown.
      for (int i = 0; i < 200 && shown().contains(window); i++) {
         AppHost.idle();
         Thread.sleep(50);
      }
      return !shown().contains(window);
   }

   /** Waits (2 s at most) until this many overlay process watchers run; returns their count. */
   public static int awaitWatchers(int count) throws InterruptedException {
      return awaitThreads(ProcessWatcher.class, count);
   }

   /**
    * Counts threads whose current stack has a frame of the given class, each thread once thanks to
    * the break. It retries every 20 ms up to 100 times, about 2 s, and returns the last count,
    * which may differ from count on timeout. running starts at -1 so the loop runs even when count
    * is 0.
    */
   static int awaitThreads(Class<? extends Runnable> runnable, int count) throws InterruptedException {
      int running = -1;
      for (int i = 0; i < 100 && running != count; i++) {
         running = 0;
         for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
               if (frame.getClassName().equals(runnable.getName())) {
                  running++;
                  break;
               }
            }
         }
         Thread.sleep(20);
      }
      return running;
   }
}
