/*
 * One test installs a fake launchable app, enters advanced mode through
 * ProfileSystemTest.openAdvancedMode and opens the Profile app picker. It checks the picker's rows
 * against the activity's profileAppAdapter and picks the app. It then checks the session held by
 * the ProfilingManager singleton and the two activities started, in order: the chosen app, then
 * ProfilingActivity. stopProfilingAndRefresh ends the run before the test returns.
 */
package com.sysalix.trepn.userinterface.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.advanced.ProfileSystemTest;
import com.sysalix.trepn.userinterface.advanced.ProfilingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** the picker lists the installed apps; choosing one profiles it and launches it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAppTest {

   @Test
   public void pickAppStartsProfilingAndLaunchesIt() {
      // The app is installed before the main screen opens, so the list that the picker builds
      // later includes it.
      ComponentName game = install("org.example.game", "Game");
      TrepnActivity activity = ProfileSystemTest.openAdvancedMode();

      activity.findViewById(R.id.button_profile_app).performClick();
      AppHost.idle();
      AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
      ListAdapter apps = picker.getListView().getAdapter();
      // Two headings (recently profiled, installed) and the one installed app; the profiler itself is left out.
      assertEquals(3, apps.getCount());
      // Row 0 is a heading, so the adapter gives no application for it; row 2, after the second
      // heading, is the game.
      assertNull(activity.profileAppAdapter.getApplicationInfo(0));
      assertEquals(game.getPackageName(), activity.profileAppAdapter.getApplicationInfo(2).packageName);
      // Clicking row 2 in the dialog is what starts profiling and launches the app.
      shadowOf(picker).clickOnItem(2);
      AppHost.idle();

      assertEquals(SessionState.PROFILING, ProfilingManager.getInstance().getProfileData().getState());
      assertEquals("Game", ProfilingManager.getInstance().getProfileData().getAppName());
      // getNextStartedActivity pops the queue, so these two calls see successive intents: the
      // game's launcher component first, then ProfilingActivity.
      assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
      assertEquals(ProfilingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      activity.stopProfilingAndRefresh();
      AppHost.idle();
   }

   /** Installs an app with a launcher activity, as a phone holds it. */
   private static ComponentName install(String packageName, String label) {
      // Registers the package with uid 10077 and the given label, and adds the activity
      // packageName + ".Main" with a MAIN/LAUNCHER intent filter, so lookups for launchable
      // activities return it. It returns that component so the test can compare it with the
      // started intent.
      Application app = RuntimeEnvironment.getApplication();
      ComponentName main = new ComponentName(packageName, packageName + ".Main");
      PackageInfo info = new PackageInfo();
      info.packageName = packageName;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = packageName;
      info.applicationInfo.uid = 10077;
      info.applicationInfo.nonLocalizedLabel = label;
      ShadowPackageManager packages = shadowOf(app.getPackageManager());
      packages.installPackage(info);
      packages.addActivityIfNotPresent(main);
      IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
      launcher.addCategory(Intent.CATEGORY_LAUNCHER);
      packages.addIntentFilterForActivity(main, launcher);
      return main;
   }
}
