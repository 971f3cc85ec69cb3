/*
 * Drives advanced-mode profiling end to end under Robolectric. startProfiling opens the app,
 * stores the storage kind and sampling interval in the default shared preferences, starts a system
 * profile and waits for the first CPU load samples. stop brings up the save choice, save fills in
 * the file chooser and waits for the session to end, and the tests then open the saved database or
 * CSV under dir. Time only moves inside waitUntil, which runs the looper, collects garbage and
 * sleeps in rounds. SavedRunsTest reuses the static helpers and the main field.
 */
package com.sysalix.trepn.userinterface.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.sensors.SensorManager;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.main.TrepnActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** profile the whole system from advanced mode, then save as database or CSV, or discard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSystemTest {

   /** The app's folder on external storage (a new one for each test). */
   static File dir(String name) {
      // Saved runs live in a trepn folder at the root of external storage, e.g. dir("run1.db") is
      // trepn/run1.db there.
      return new File(new File(Environment.getExternalStorageDirectory(), "trepn"), name);
   }

   @Test
   public void profileStopAndSaveAsDatabase() throws Exception {
      // Waits beyond startProfiling's three samples, for eight samples of sensor 117, so the
      // stored run has enough samples for the interval check below.
      ProfilingActivity profiling = startProfiling(R.string.preferences_storage_memory, 200);
      waitUntil(() -> ProfilingManager.getInstance().getStatsHolder().getSensorStats().getStatistics(117).getSampleCount() >= 8);
      int points = SensorManager.getInstance().getEnabledDataPointCount(profiling);
      assertTrue(points > 0);
      // The logging line must show the enabled point count, e.g. "12 Data Points" when 12 are
      // enabled.
      waitUntil(() -> text(profiling, R.id.metadata_logging).equals(points + " Data Points"));

      // With memory storage, stopping asks how to save: positive is the database, neutral CSV,
      // negative discards; positive opens the file chooser.
      AlertDialog choice = stop(profiling);
      assertEquals("CSV", choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
      assertEquals("Don't save", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
      choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      AppHost.idle();
      save(profiling, "run1");

      SQLiteDatabase db = SQLiteDatabase.openDatabase(dir("run1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
      // Only the finished session's metadata row has a positive duration. The run has one device
      // row and one statistics row per dataline.
      assertEquals(points, longOf(db, "SELECT num_points FROM metadata WHERE duration > 0"));
      assertEquals(1, longOf(db, "SELECT count(*) FROM device_info"));
      assertEquals(longOf(db, "SELECT count(*) FROM datalines"), longOf(db, "SELECT count(*) FROM statistics"));
      // CPU load (sensor 117): samples in 0..100, sampled at the interval set (200 ms, the default
      // is 100); samples with equal times are stored once but each counts in the statistics.
      long samples = longOf(db, "SELECT count(*) FROM sensor_117");
      assertTrue(samples >= 3);
      assertEquals(0, longOf(db, "SELECT count(*) FROM sensor_117 WHERE value < 0 OR value > 100"));
      // n samples leave n - 1 gaps of at least 150 ms, which allows for timing jitter below the
      // 200 ms interval; e.g. 5 samples must span at least 600 ms.
      assertTrue(longOf(db, "SELECT max(timestamp) - min(timestamp) FROM sensor_117") >= 150 * (samples - 1));
      assertTrue(longOf(db, "SELECT num_points FROM statistics WHERE id = 117 AND hidden = 0") >= samples);
      db.close();
   }

   @Test
   public void databaseStorageSavesMetadataAndStatisticsInTheChosenFile() throws Exception {
      // With database storage the session writes to live as it runs, and stopping goes straight to
      // the file chooser with no save choice.
      ProfilingActivity profiling = startProfiling(R.string.preferences_storage_database, 100);
      File live = ProfilingManager.getInstance().getProfileData().getDatabaseFile();
      profiling.findViewById(R.id.button_stop_profiling).performClick();
      AppHost.idle();
      save(profiling, "run3");

      // The store is closed before the rename: nothing of the session stays in a log at the old name.
      assertFalse(new File(live.getPath() + "-wal").exists());
      SQLiteDatabase db = SQLiteDatabase.openDatabase(dir("run3.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
      assertTrue(longOf(db, "SELECT num_points FROM metadata WHERE duration > 0") > 0);
      assertEquals(longOf(db, "SELECT count(*) FROM datalines"), longOf(db, "SELECT count(*) FROM statistics"));
      db.close();
   }

   @Test
   public void chooserRefusesBadNamesAndCsvHasARowPerSampleTime() throws Exception {
      ProfilingActivity profiling = startProfiling(R.string.preferences_storage_memory, 100);
      // The neutral button picks CSV and then opens the same file chooser.
      stop(profiling).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
      AppHost.idle();
      Dialog chooser = ShadowDialog.getLatestDialog();
      EditText name = chooser.findViewById(R.id.file_chooser_name);
      // Empty names, a leading or trailing space, ':' and '/' all leave the save button disabled;
      // each assertion's message is the rejected name.
      for (String bad : new String[] {"", " run2", "run2 ", "a:b", "a/b"}) {
         name.setText(bad);
         assertFalse(bad, chooser.findViewById(R.id.file_chooser_button).isEnabled());
      }
      save(profiling, "run2");

      List<String> csv = Files.readAllLines(dir("run2.csv").toPath());
      // The first line heads the run summary; the fourth is the timeline header, and its cell
      // count minus one, halved, gives the series count, e.g. 9 cells mean 4 series.
      assertEquals("App,Package,Start Time,Duration,Filename", csv.get(0));
      String[] header = csv.get(3).split(",", -1);
      int series = (header.length - 1) / 2;
      assertTrue(series > 0);
      int rows = 0;
      // The timeline runs from the fifth line up to the "System Statistics:" line. The -1 limit
      // keeps trailing empty cells, so every row must be as wide as the header.
      for (String row : csv.subList(4, csv.indexOf("System Statistics:"))) {
         String[] cells = row.split(",", -1);
         if (row.replace(",", "").isEmpty()) {
            continue; // the blank line and the row of separators that ends the timeline
         }
         assertEquals(row, header.length, cells.length);
         // Each series keeps its two columns: a sample time and its value, or two empty cells.
         for (int i = 0; i < 2 * series; i += 2) {
            // Long.parseLong throws NumberFormatException, and so fails the test, if a filled pair
            // holds anything but whole numbers.
            if (!cells[i].isEmpty() || !cells[i + 1].isEmpty()) {
               Long.parseLong(cells[i]);
               Long.parseLong(cells[i + 1]);
            }
         }
         rows++;
      }
      assertTrue(rows >= 3);
   }

   @Test
   public void discardLeavesNoFile() throws Exception {
      ProfilingActivity profiling = startProfiling(R.string.preferences_storage_database, 100);
      // The database being written during the session; Cancel in the chooser must delete it.
      File live = ProfilingManager.getInstance().getProfileData().getDatabaseFile();
      assertTrue(live.exists());
      profiling.findViewById(R.id.button_stop_profiling).performClick();
      AppHost.idle();
      ShadowDialog.getLatestDialog().findViewById(R.id.file_chooser_cancel_button).performClick();
      // The file may be removed only after further looper work, so this waits.
      waitUntil(() -> !live.exists());
      assertEquals(SessionState.NOT_RUNNING, ProfilingManager.getInstance().getProfileData().getState());
      assertTrue(profiling.isFinishing());
   }

   /** The main screen of the last start. */
   static TrepnActivity main;

   /** Opens the app from its start, accepts the licence, turns on advanced mode and starts profiling with the user's storage and interval settings. */
   static ProfilingActivity startProfiling(int storage, int interval) throws Exception {
      main = openAdvancedMode();
      // The settings are stored after advanced mode opens and before the start button is clicked,
      // so the session starts with them; commit writes synchronously.
      PreferenceManager.getDefaultSharedPreferences(main).edit().putString(
            main.getString(R.string.preferences_saved_general_storage), main.getString(storage))
            .putInt(main.getString(R.string.preferences_saved_general_profiling_interval), interval).commit();
      main.findViewById(R.id.button_profile_system).performClick();
      AppHost.idle();
      assertEquals(SessionState.PROFILING, ProfilingManager.getInstance().getProfileData().getState());
      // The profiling screen is not started by itself under Robolectric; it is built from the
      // intent the main screen started.
      ProfilingActivity profiling = Robolectric.buildActivity(ProfilingActivity.class,
            shadowOf(main).getNextStartedActivity()).setup().get();
      waitUntil(() -> {
         // No statistics exist for 117 until its first sample arrives, hence the null check.
         SensorStatistics load = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getStatistics(117);
         return load != null && load.getSampleCount() >= 3;
      });
      return profiling;
   }

   /** The app from its start on a phone with its storage mounted, licence accepted, in advanced mode. */
   public static TrepnActivity openAdvancedMode() {
      AppHost.mountStorage();
      // The service is bound before the broadcast so that its receivers are registered when the
      // mount is announced.
      AppHost.serviceOnBind();
      // The system tells the receivers the service registered that the storage is mounted.
      RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
            Uri.fromFile(Environment.getExternalStorageDirectory())));
      TrepnActivity activity = AppHost.launchAccepted();
      // Switches the main screen to advanced mode, which shows the profile and analyze buttons.
      shadowOf(activity).clickMenuItem(R.id.menu_settings_advanced_mode);
      return activity;
   }

   static AlertDialog stop(ProfilingActivity profiling) {
      profiling.findViewById(R.id.button_stop_profiling).performClick();
      AppHost.idle();
      // Only an AlertDialog with memory storage; with database storage the latest dialog is the
      // file chooser, which the tests reach directly instead.
      return (AlertDialog) ShadowDialog.getLatestDialog();
   }

   /** Names the file in the save chooser and waits until the save has finished. */
   static void save(ProfilingActivity profiling, String name) throws Exception {
      // The file chooser is the latest dialog after the database or CSV choice, or after stop with
      // database storage.
      Dialog chooser = ShadowDialog.getLatestDialog();
      ((EditText) chooser.findViewById(R.id.file_chooser_name)).setText(name);
      chooser.findViewById(R.id.file_chooser_button).performClick();
      // Done only when the screen is finishing and the session has returned to NOT_RUNNING.
      waitUntil(() -> profiling.isFinishing()
            && ProfilingManager.getInstance().getProfileData().getState() == SessionState.NOT_RUNNING);
   }

   /**
    * Runs the main looper until done, for at most 10 s. The heap is collected as a phone's is: the
    * memory store drops its oldest points while the heap in use (garbage included) is 45% or more.
    */
   static void waitUntil(BooleanSupplier done) throws InterruptedException {
      // Up to 500 rounds of a 20 ms sleep. The final idle and check after the loop let a condition
      // met in the last round pass, while a timeout fails the assertion.
      for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
         AppHost.idle();
         System.gc();
         Thread.sleep(20);
      }
      AppHost.idle();
      assertTrue(done.getAsBoolean());
   }

   static long longOf(SQLiteDatabase db, String sql) {
      // The first column of the first row; an empty result fails with the query as message, and
      // try-with-resources closes the cursor either way.
      try (Cursor c = db.rawQuery(sql, null)) {
         assertTrue(sql, c.moveToFirst());
         return c.getLong(0);
      }
   }

   private static String text(ProfilingActivity activity, int id) {
      return ((TextView) activity.findViewById(id)).getText().toString();
   }
}
