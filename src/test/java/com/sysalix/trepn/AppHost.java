/*
 * Static helpers for Robolectric tests that stand in for the host side of a phone: service
 * binding, launcher start, mounted storage, the data folder path, process importance and session
 * cleanup. Most helpers drain the main looper with idle after acting, so posted work has run
 * before the test goes on. The setup helpers change shadow state that the app reads later, so they
 * affect only code that runs after them. endSession resets the process-wide ProfilingManager
 * between tests.
 */
package com.sysalix.trepn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of a phone, as Robolectric lacks it: the system creates TrepnService when the
 * app binds it, and the launcher starts the app with its MAIN/LAUNCHER intent.
 */
public final class AppHost {

   private AppHost() {}

   /** Has the bind that the app makes hand it a created TrepnService, as BIND_AUTO_CREATE does. */
   public static ServiceController<TrepnService> serviceOnBind() {
      Application app = RuntimeEnvironment.getApplication();
      // create runs onCreate; onBind is then called once and its binder registered for this
      // intent's component, so every bindService the app makes gets that same binder.
      ServiceController<TrepnService> service = Robolectric.buildService(TrepnService.class).create();
      Intent intent = new Intent(app, TrepnService.class);
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            new ComponentName(app, TrepnService.class), service.get().onBind(intent));
      return service;
   }

   /** Starts the app from its launcher intent, as a phone's launcher does. */
   public static <T extends android.app.Activity> ActivityController<T> launch(Class<T> activity) {
      Application app = RuntimeEnvironment.getApplication();
      // Resolves the manifest's MAIN/LAUNCHER activity, while the controller still builds the
      // class passed in.
      Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      // setup drives create, start, postCreate, resume and visible before returning.
      ActivityController<T> controller = Robolectric.buildActivity(activity, launcher).setup();
      idle();
      return controller;
   }

   /** Starts the app from its launcher intent and accepts the licence with the screen's own button. */
   public static com.sysalix.trepn.userinterface.main.TrepnActivity launchAccepted() {
      com.sysalix.trepn.userinterface.main.TrepnActivity main = launch(com.sysalix.trepn.userinterface.main.TrepnActivity.class).get();
      // The click goes through the button's own listener, so the licence is accepted the way a
      // user accepts it; idle then lets the resulting work run.
      main.findViewById(R.id.button_accept).performClick();
      idle();
      return main;
   }

   /** Mounts the phone's external storage, with free space, as a phone has it (Robolectric: removed, 0 bytes). */
   public static void mountStorage() {
      org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
      // Registers 1<<20 (1,048,576) blocks in total, with 1<<19 (524,288) free and 1<<19
      // available, for the external storage directory.
      org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
   }

   /**
    * Puts the app's data folder where a phone has it, /data/data/<package> (the path the app's
    * resources name for its shared_prefs); Robolectric keeps it in a temp folder.
    */
   public static void dataDirAtPhonePath() throws java.io.IOException {
      Application app = RuntimeEnvironment.getApplication();
      java.nio.file.Path link = java.nio.file.Paths.get("/data/data", app.getPackageName());
      java.nio.file.Files.createDirectories(link.getParent());
      // A link from an earlier run is removed first, because createSymbolicLink fails when the
      // path already exists; creating /data/data needs write access on the test machine.
      java.nio.file.Files.deleteIfExists(link);
      java.nio.file.Files.createSymbolicLink(link, app.getDataDir().toPath());
   }

   /** Stops a session a test left running and drops its data, so the next test starts clean. */
   public static void endSession() {
      if (TrepnService.getInstance() != null) {
         // idle runs what stopping posted before the profile data is dropped.
         TrepnService.getInstance().stopProfiling();
         idle();
      }
      com.sysalix.trepn.statistics.ProfilingManager.getInstance().setProfileData(null);
   }

   /** Runs what is due on the main thread. */
   public static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * Lists this app's process with the given importance, as a phone's ActivityManager does; e.g.
    * IMPORTANCE_BACKGROUND once the app has moved its task to the back.
    */
   public static void appProcess(int importance) {
      Application app = RuntimeEnvironment.getApplication();
      android.app.ActivityManager.RunningAppProcessInfo process =
            new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
      process.importance = importance;
      process.pkgList = new String[] {app.getPackageName()};
      // setProcesses replaces the whole list, so only this one process is reported after the call;
      // pkgList lets lookups by package name find it.
      shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
            .setProcesses(java.util.Collections.singletonList(process));
   }
}
