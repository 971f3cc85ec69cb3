/*
 * Drives a started app and checks that the ongoing notification text, the state file on external
 * storage and the error dialogs follow the session. One test walks a run from the advanced
 * profiling screen, through charger and storage errors, to the notification's actions. The other
 * sets states directly on the session. Both read the notification with id 43278493 through text()
 * and find the file through stateFile(), and both end by destroying the service.
 */
package com.sysalix.trepn.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.battery.BatteryVoltageSource;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SessionAction;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.dialogs.ErrorDialogManager;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.stubs.daemon.DaemonStandIn;
import com.sysalix.trepn.userinterface.advanced.ProfilingActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** the ongoing notification and its actions, the charger and storage dialogs, the state file. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

   /**
    * Set only by the first test. It stays null in the second, so stopDaemon skips it.
    */
   private DaemonStandIn daemon;

   @After
   public void stopDaemon() {
      if (daemon != null) {
         daemon.stop();
      }
   }

   @Test
   public void profilingShowsNotificationErrorDialogsAndStateFile() throws Exception {
      // the phone's daemon reports a battery current, which the charger changes
      daemon = DaemonStandIn.start(DaemonStandIn.SOCKET_NAME, 4,
            new DaemonStandIn.Sensor(1, 3, 1f, -1, "Battery Current", 250000));
      Application app = RuntimeEnvironment.getApplication();
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      AppHost.mountStorage();
      ServiceController<TrepnService> service = AppHost.serviceOnBind();
      TrepnActivity main = AppHost.launchAccepted();
      assertEquals(app.getString(R.string.notification_not_running), text(notifications));
      // Polls for up to 10 s until BatteryVoltageSource exists, idling and sleeping 20 ms per
      // round. It fails as soon as the deadline passes, before the profiling run begins.
      for (long end = System.currentTimeMillis() + 10000; BatteryVoltageSource.getInstance() == null; Thread.sleep(20)) {
         assertTrue(System.currentTimeMillis() < end);
         AppHost.idle();
      }

      // Robolectric records the started activity instead of launching it. The recorded intent is
      // therefore built into a ProfilingActivity and set up by hand.
      main.findViewById(R.id.menu_advanced_mode).performClick();
      main.findViewById(R.id.button_profile_system).performClick();
      AppHost.idle();
      ActivityController<ProfilingActivity> profiling =
            Robolectric.buildActivity(ProfilingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
      assertEquals(app.getString(R.string.notification_profiling), text(notifications));
      File stateFile = stateFile(app);
      // The state file holds the state label directly followed by the state's text.
      assertTrue(new String(Files.readAllBytes(stateFile.toPath()))
            .contains(app.getString(R.string.trepn_state_label_state) + app.getString(R.string.trepn_state_profiling)));

      // USB charging during profiling raises the charger dialog. The media removal after it then
      // shows a second dialog, read as the latest, whose message names the unmounted card.
      app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
      AppHost.idle();
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertEquals(app.getString(R.string.usb_charger_plugged_title), shadowOf(dialog).getTitle());
      app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(Environment.getExternalStorageDirectory())));
      AppHost.idle();
      dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.sdcard_unmounted_prompt)));

      // the notification's stop action reaches the profiling screen, which stops the session
      Notification notification = shadowOf(notifications).getNotification(43278493);
      // The first action of the notification is the stop action.
      assertEquals(app.getString(R.string.stop_profiling), notification.actions[0].title);
      notification.actions[0].actionIntent.send();
      // Sending the PendingIntent only records a started activity. It is handed to the existing
      // profiling screen with newIntent, then paused and resumed as on return, and the idle lets
      // the stop complete.
      profiling.newIntent(shadowOf(app).getNextStartedActivity()).pause().resume();
      AppHost.idle();
      assertEquals(SessionState.NOT_RUNNING, ProfilingManager.getInstance().getProfileData().getState());
      assertTrue(profiling.get().isFinishing());
      // its content opens the app
      notification.contentIntent.send();
      // The content intent records TrepnActivity as the next started activity.
      assertEquals(TrepnActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

      // unplugging and mounting again clear the errors
      app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
      // A battery intent with no extras carries no plugged state. Mounted media follows it, and no
      // pending error should remain once both have been handled.
      app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
      AppHost.idle();
      assertTrue(ErrorDialogManager.getInstance().getPendingErrors().isEmpty());
      // Destroying the service removes the state file and the notification.
      service.destroy();
      assertFalse(stateFile.exists());
      assertNull(shadowOf(notifications).getNotification(43278493));
   }

   @Test
   public void notificationAndStateFileFollowTheSessionState() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      AppHost.mountStorage();
      ServiceController<TrepnService> service = AppHost.serviceOnBind();
      File stateFile = stateFile(app);
      ProfileSession session = ProfilingManager.getInstance().getProfileData();
      // Each row holds a state, an action, the expected notification text and the expected state
      // file text. ANALYZING is written to the file as not profiling, while SAVING shows different
      // text for saving to the database and for CSV export.
      Object[][] cases = {
            {SessionState.PROFILING, SessionAction.BASELINING, R.string.notification_baselining, R.string.trepn_state_profiling},
            {SessionState.ANALYZING, SessionAction.DEFAULT, R.string.notification_analyzing, R.string.trepn_state_not_profiling},
            {SessionState.SAVING, SessionAction.SAVING_TO_DB, R.string.notification_saving, R.string.trepn_state_saving},
            {SessionState.SAVING, SessionAction.EXPORTING_TO_CSV, R.string.notification_exporting, R.string.trepn_state_exporting}};
      for (Object[] c : cases) {
         // No idle follows applyState, so the notification and the file are both updated during
         // the call.
         session.applyState((SessionState) c[0], (SessionAction) c[1]);
         assertEquals(app.getString((Integer) c[2]), text(notifications));
         // The "\n" requires the state text to end its line, so a longer state text that begins
         // the same way cannot match.
         assertTrue(new String(Files.readAllBytes(stateFile.toPath()))
               .contains(app.getString(R.string.trepn_state_label_state) + app.getString((Integer) c[3]) + "\n"));
      }
      // The session comes from ProfilingManager.getInstance and would otherwise be left in SAVING
      // after this test.
      session.setState(SessionState.NOT_RUNNING);
      service.destroy();
   }

   private static File stateFile(Context app) {
      return new File(Environment.getExternalStorageDirectory(),
            app.getString(R.string.session_default_save_path) + "/" + app.getString(R.string.trepn_state_filename));
   }

   private static String text(NotificationManager notifications) {
      // String.valueOf turns a missing text into "null" instead of throwing. A missing
      // notification still throws here.
      return String.valueOf(shadowOf(notifications).getNotification(43278493).extras.getCharSequence(Notification.EXTRA_TEXT));
   }
}
