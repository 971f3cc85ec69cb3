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
      ServiceController<TrepnService> service = Robolectric.buildService(TrepnService.class).create();
      Intent intent = new Intent(app, TrepnService.class);
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            new ComponentName(app, TrepnService.class), service.get().onBind(intent));
      return service;
   }

   /** Starts the app from its launcher intent, as a phone's launcher does. */
   public static <T extends android.app.Activity> ActivityController<T> launch(Class<T> activity) {
      Application app = RuntimeEnvironment.getApplication();
      Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      ActivityController<T> controller = Robolectric.buildActivity(activity, launcher).setup();
      idle();
      return controller;
   }

   /** Runs what is due on the main thread. */
   public static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }
}
