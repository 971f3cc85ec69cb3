package com.sysalix.trepn.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.data.model.OverlayPreset;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.stubs.daemon.DaemonStandIn;
import com.sysalix.trepn.userinterface.overlays.OverlayBaseView;
import com.sysalix.trepn.userinterface.overlays.OverlayManager;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** the profiler daemon (its stand-in, stubs/) through the app's own DaemonConnection. */
@RunWith(RobolectricTestRunner.class)
public class DaemonConnectionTest {

   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * Sensor ids come from integer resources, so the test follows whatever ids the app defines.
    */
   private final int battery = app.getResources().getInteger(R.integer.sensor_battery);
   private final int cpu1Load = app.getResources().getInteger(R.integer.sensor_cpu_1_load);
   private DaemonStandIn daemon;
   private ServiceController<TrepnService> service;

   @Before
   public void settle() throws Exception {
      // the connection is one for the process: a connect still retrying for an earlier test ends
      DaemonConnection connection = DaemonConnection.getCallbacks();
      // No socket, or a connected one, means no connect attempt is in progress. The field is read
      // directly, which sharing the package allows.
      await(() -> connection.socket == null || connection.socket.isConnected());
   }

   @After
   public void dropConnection() throws Exception {
      // service is null when a test failed before startApp got to bind it.
      if (service != null) {
         service.destroy();
         AppHost.idle();
      }
      DaemonConnection connection = DaemonConnection.getCallbacks();
      connection.stopListening();
      if (connection.socket != null) {
         connection.socket.close();
      }
      connection.reset();
      if (daemon != null) {
         daemon.stop();
      }
   }

   @Test
   public void daemonSensorsAreRecordedChargingHeldAndCpusControlled() throws Exception {
      // a battery current and the voltage paired with it (each names the other as its source)
      daemon = DaemonStandIn.start(DaemonStandIn.SOCKET_NAME, 4,
            new DaemonStandIn.Sensor(1, 3, 1f, 2, "Battery Current", 250000),
            new DaemonStandIn.Sensor(2, 2, 1f, 1, "Battery Voltage", 4000000));
      startApp();
      // the daemon's battery current becomes the battery data point; its voltage (id 2) is kept hidden
      await(() -> SensorManager.getInstance().getSensor(2) != null);
      assertTrue(SensorManager.getInstance().getSensor(battery).isDirect());
      assertTrue(SensorManager.getInstance().getSensorList(app).contains(SensorManager.getInstance().getSensor(battery)));

      // Selects battery and cpu1Load as data points, and writes an enabled CPU control graph
      // overlay into preferences named "1" with cpu1Load as its first data point. The same 1 is
      // used later to fetch the overlay.
      AppPreferences.getInstance().saveDataPointSensors(app, new int[] {battery, cpu1Load});
      app.getSharedPreferences("1", 0).edit()
            .putString(app.getString(R.string.preferences_saved_overlay_type), app.getString(R.string.preferences_overlay_type_cpu_control_graph))
            .putInt(app.getString(R.string.preferences_saved_overlay_first_data_point), cpu1Load)
            .putBoolean(app.getString(R.string.preferences_saved_overlay_enabled), true).commit();
      // Sent sticky, so a receiver registered later still gets the USB-plugged state.
      app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
      AppHost.idle();
      // as the start broadcast and the PC client start it, with a charger allowed
      assertEquals(ErrorCode.SUCCESS, service.get().startProfiling("daemon_run", true, OverlayPreset.ADVANCED));
      // At least 6 values sent shows that logging is flowing before the message order is checked.
      // indexOf returns the list size for a missing message. The strict comparison therefore fails
      // if the first message never came, but passes if only the second is missing.
      await(() -> daemon.getValuesSent() >= 6);
      // charging was disabled, and answered, before logging started
      assertTrue(indexOf(1998, 1) < indexOf(1996, 100));

      // the user leaves the app: the CPU control overlay shows; cpu 1 off, on, then performance
      AppHost.appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
      // The overlay attaches only once the process is in the background, so attachment is awaited
      // before its checkbox is used.
      OverlayBaseView overlay = OverlayManager.getInstance().getOrCreateOverlay(TrepnService.getInstance(), 1, false);
      await(overlay::isAttachedToWindow);
      View enable = overlay.findViewById(app.getResources().getInteger(R.integer.overlay_cpu_control_graph_enable_checkbox_id));
      // Counts are taken before the clicks, so the awaits compare how many more messages of each
      // code arrive. The first click adds two of 1999 and one of 2001. The second click adds one
      // more of each.
      int cpuCommands = count(1999);
      int mpdecisionCommands = count(2001);
      enable.performClick();
      await(() -> count(1999) == cpuCommands + 2 && count(2001) == mpdecisionCommands + 1);
      assertEquals(false, daemon.isCpuOnline(1));
      assertEquals(false, daemon.isMpdecisionRunning());
      enable.performClick();
      await(() -> count(1999) == cpuCommands + 3 && count(2001) == mpdecisionCommands + 2);
      assertEquals(true, daemon.isCpuOnline(1));
      assertEquals(true, daemon.isMpdecisionRunning());
      ((ViewGroup) enable.getParent()).getChildAt(1).performClick(); // the governor mode box
      await(() -> Integer.valueOf(1).equals(daemon.getGovernor(1)));

      service.get().stopProfiling();
      // Stopping is awaited until charging is reported again and the overlay has detached. Only
      // then is logging checked off.
      await(() -> Boolean.TRUE.equals(daemon.isCharging()) && !overlay.isAttachedToWindow());
      assertFalse(daemon.isLogging());
      // 250000 uA at the paired 4 V, in the run's database
      File db = ProfilingManager.getInstance().getProfileData().getDatabaseFile();
      // 0.25 A times 4 V is 1 W, which is the 1000000 stored. rows returns 0 until the table and
      // row exist, so it can be polled.
      await(() -> rows(db, "sensor_" + battery, " WHERE value = ?", "1000000") > 0);
   }

   @Test
   public void withoutTheDaemonTheAppRunsOnItsOwnSensors() throws Exception {
      startApp();
      // the connect gives up and the sensor list stops waiting for the daemon
      await(() -> !DaemonConnection.getCallbacks().isRegistered(AppPreferences.getInstance().getGeneralSettings()));

      // Only cpu1Load is selected, a data point that needs no daemon.
      AppPreferences.getInstance().saveDataPointSensors(app, new int[] {cpu1Load});
      assertEquals(ErrorCode.SUCCESS, service.get().startProfiling("own_run", true, OverlayPreset.ADVANCED));
      File db = ProfilingManager.getInstance().getProfileData().getDatabaseFile();
      // An empty where clause counts every row of the table.
      await(() -> rows(db, "sensor_" + cpu1Load, "") > 0);
      service.get().stopProfiling();
      // Lets the work queued by the stop run before the teardown destroys the service.
      AppHost.idle();
   }

   private void startApp() {
      AppHost.mountStorage();
      service = AppHost.serviceOnBind();
      AppHost.launchAccepted();
   }

   /** The position of the first message with this code and first value, or the end when none. */
   private int indexOf(int code, int value) {
      List<int[]> received = daemon.received();
      for (int i = 0; i < received.size(); i++) {
         // Element 0 of a message is its code and element 2 its first value. Element 1 is not
         // compared.
         if (received.get(i)[0] == code && received.get(i)[2] == value) {
            return i;
         }
      }
      return received.size();
   }

   private int count(int code) {
      int n = 0;
      for (int[] message : daemon.received()) {
         n += message[0] == code ? 1 : 0;
      }
      return n;
   }

   /**
    * Returns 0 while the file is missing, or while the query throws because the table does not
    * exist yet, so callers can poll it. The table name is concatenated into the SQL, and only the
    * where arguments are bound. The cursor closes through try-with-resources and the database in
    * finally.
    */
   private static int rows(File db, String table, String where, String... args) {
      if (db == null || !db.exists()) {
         return 0;
      }
      SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
      try (Cursor c = sql.rawQuery("SELECT count(*) FROM " + table + where, args)) {
         return c.moveToFirst() ? c.getInt(0) : 0;
      } catch (RuntimeException noTableYet) {
         return 0;
      } finally {
         sql.close();
      }
   }

   /** Runs the main looper until the condition holds, for at most 15 s. */
   private static void await(BooleanSupplier condition) throws InterruptedException {
      // The deadline is asserted only while the condition is false, so a condition already true
      // returns at once without idling.
      long end = System.currentTimeMillis() + 15000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         AppHost.idle();
         Thread.sleep(20);
      }
   }
}
