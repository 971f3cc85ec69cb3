/*
 * Saves a memory-storage profile as run1.db through ProfileSystemTest's helpers, reads its point
 * count and CPU load sample count from the file, and checks that the analyze dialog and
 * AnalyzeRunActivity show the same figures. It then exports the opened run to CSV and deletes it,
 * checking the file and the session state after each step.
 */
package com.sysalix.trepn.userinterface.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.statistics.ProfilingManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** the saved runs list, a run opened in AnalyzeRunActivity, export to CSV and delete. */
@RunWith(RobolectricTestRunner.class)
public class SavedRunsTest {

   @Test
   public void listOpenExportAndDeleteASavedRun() throws Exception {
      ProfilingActivity profiling = ProfileSystemTest.startProfiling(R.string.preferences_storage_memory, 100);
      ProfileSystemTest.stop(profiling).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      AppHost.idle();
      ProfileSystemTest.save(profiling, "run1");
      File db = ProfileSystemTest.dir("run1.db");
      SQLiteDatabase saved = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
      // Read before the app opens the run; the handle is closed so the app opens the file alone.
      long points = ProfileSystemTest.longOf(saved, "SELECT num_points FROM metadata");
      long samples = ProfileSystemTest.longOf(saved, "SELECT num_points FROM statistics WHERE id = 117");
      saved.close();

      ProfileSystemTest.main.findViewById(R.id.button_analyze_run).performClick();
      // The analyze button's dialog may appear only after looper work, so this waits for it.
      ProfileSystemTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.sysalix.trepn.userinterface.main.AnalyzeRunDialog);
      Dialog runs = ShadowDialog.getLatestDialog();
      ListView list = runs.findViewById(R.id.runs);
      // Each test gets a fresh storage folder, so the list holds only this run.
      assertEquals(1, list.getAdapter().getCount());
      View row = list.getAdapter().getView(0, null, list);
      assertEquals("run1", ((TextView) row.findViewById(R.id.text1)).getText().toString());
      assertEquals("Logged " + points + " data points", ((TextView) row.findViewById(R.id.text4)).getText().toString());
      // Selecting the row and then the open button starts AnalyzeRunActivity, built below from the
      // intent the main screen started.
      row.performClick();
      runs.findViewById(R.id.file_chooser_button).performClick();
      AppHost.idle();

      AnalyzeRunActivity run = Robolectric.buildActivity(AnalyzeRunActivity.class,
            shadowOf(ProfileSystemTest.main).getNextStartedActivity()).setup().get();
      assertFalse(run.isFinishing());
      assertEquals(points + " data points", ((TextView) run.findViewById(R.id.metadata_logging)).getText().toString());
      SensorStatistics load = ProfilingManager.getInstance().getStatsHolder().getSensorStats().getStatistics(117);
      assertTrue(load.isVisible());
      // The loaded statistics must hold exactly the sample count saved in the run's statistics
      // table.
      assertEquals(samples, load.getSampleCount());

      shadowOf(run).clickMenuItem(R.id.menu_export_to_csv_id);
      AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();
      export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      File csv = ProfileSystemTest.dir("run1.csv");
      // Export writes run1.csv beside the database and leaves the session in ANALYZING; the run
      // summary's last cell is the quoted database name.
      ProfileSystemTest.waitUntil(() -> csv.exists()
            && ProfilingManager.getInstance().getProfileData().getState() == SessionState.ANALYZING);
      assertEquals("App,Package,Start Time,Duration,Filename", Files.readAllLines(csv.toPath()).get(0));
      assertTrue(Files.readAllLines(csv.toPath()).get(1).endsWith(",\"run1.db\""));

      // Confirming deletion removes the database, finishes the screen and ends the session.
      shadowOf(run).clickMenuItem(R.id.menu_delete_run_id);
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      AppHost.idle();
      assertFalse(db.exists());
      assertTrue(run.isFinishing());
      assertEquals(SessionState.NOT_RUNNING, ProfilingManager.getInstance().getProfileData().getState());
   }
}
