/*
 * Four Robolectric shadows meant to be installed together. Three of them are empty, so they add no
 * behaviour over the real TabActivity, TabHost and TabSpec code. TabActivities stands in for
 * LocalActivityManager: it keeps one activity controller per tab id, builds it on the first
 * startActivity, and forwards the host's resume, pause and destroy to every tab it holds.
 */
package com.sysalix.trepn.userinterface.stats;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * A phone's tabs, for @Config(shadows = ...): Robolectric's TabActivity, TabHost and TabSpec shadows
 * hand out a detached TabHost, so empty ones let the framework's run; a tab's activity is created
 * and resumed, as LocalActivityManager does, by Robolectric's controller (the host's activity
 * thread cannot start it), and its window's view goes into the tab.
 */
public final class RealTabs {

   @Implements(TabActivity.class)
   public static class RealTabActivity extends ShadowActivityGroup {}

   @Implements(TabHost.class)
   public static class RealTabHost extends ShadowViewGroup {}

   @Implements(TabHost.TabSpec.class)
   public static class RealTabSpec {}

   @Implements(LocalActivityManager.class)
   public static class TabActivities {
      /**
       * One controller per tab id, built on first start and kept until dispatchDestroy.
       */
      private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();

      @Implementation
      protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
         // A second start with the same id reuses that tab's existing activity and returns its
         // window again.
         if (!tabs.containsKey(id)) {
            // The activity class comes from the intent's component name; a name missing from the
            // classpath throws ClassNotFoundException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Lifecycle steps in the platform's order: create, start, postCreate, resume.
            tabs.put(id, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume());
         }
         return tabs.get(id).get().getWindow();
      }

      @Implementation
      protected void dispatchResume() {
         for (ActivityController<? extends Activity> tab : tabs.values()) tab.resume();
      }

      @Implementation
      protected void dispatchPause(boolean finishing) {
         for (ActivityController<? extends Activity> tab : tabs.values()) tab.pause();
      }

      @Implementation
      protected Map<String, Object> dispatchDestroy(boolean finishing) {
         // Each tab is stopped before it is destroyed; clearing the map makes a later start build
         // fresh activities, and no saved-state map is returned.
         for (ActivityController<? extends Activity> tab : tabs.values()) tab.stop().destroy();
         tabs.clear();
         return null;
      }
   }
}
