/*
 * Robolectric tests of StatsActivity, with real tabs provided by the RealTabs shadows. The
 * saved-run test profiles, saves and analyses a run. It then compares the system, CPU and network
 * tabs with figures queried straight from the run's SQLite database, and clicks column headers to
 * check the sort order. The live-run test compares the CPU tab with AppStats in the statistics
 * holder, both before and after the average toggle. The helpers read rows by walking the tab's
 * view tree or by inflating each list adapter row.
 */
package com.sysalix.trepn.userinterface.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.AppStats;
import com.sysalix.trepn.data.model.AppStatsCache;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.graph.UserRun;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** the statistics and app usage lists of a saved and of a live run show the run's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
      RealTabs.TabActivities.class})
public class StatsActivityTest {

   @Test
   public void savedRunShowsItsSamplesAverageAndAppListsSortByEachColumn() throws Exception {
      // Profiles a run, saves and analyses it, then opens StatsActivity on it.
      StatsActivity stats = UserRun.start(UserRun.profile(true, 10).saveAndAnalyze().get(), StatsActivity.class).get();
      // The run's database is opened read-only so that the expected figures come from the stored
      // data, not from the screen's own code.
      final SQLiteDatabase run = SQLiteDatabase.openDatabase(
            ProfilingManager.getInstance().getProfileData().getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
      TabWidget tabs = stats.getTabHost().getTabWidget();
      // Tab 0 holds the system figures, tab 1 per-app CPU usage and tab 2 per-app network bytes,
      // as the queries below show.
      assertEquals(3, tabs.getTabCount());
      // Exactly two decimals, e.g. an average of 12.3456 becomes "12.35" with the default locale's
      // separators.
      DecimalFormat two = new DecimalFormat();
      two.setMinimumFractionDigits(2);
      two.setMaximumFractionDigits(2);
      // The CPU Load row must show the average of the sensor_117 samples followed by " [%]".
      assertEquals(two.format(query(run, "SELECT AVG(value) FROM sensor_117")) + " [%]", row(stats.systemStatsView, "CPU Load"));
      assertNull(row(stats.systemStatsView, "Battery Status"));

      tabs.getChildTabViewAt(1).performClick();
      assertFigures(stats, app -> query(run, "SELECT cpu_usage FROM application_statistics WHERE name = ?", app).floatValue());
      // Clicking title1 twice sorts the names up and then down; title3 then sorts the figures
      // down.
      assertSortedAfterClick(stats, R.id.title1, 0, 1);
      assertSortedAfterClick(stats, R.id.title1, 0, -1);
      assertSortedAfterClick(stats, R.id.title3, 1, -1);

      tabs.getChildTabViewAt(2).performClick();
      // Bytes over both networks, in both directions, divided by 1000.0, e.g. 1500 bytes in total
      // is 1.5.
      assertFigures(stats, app -> query(run, "SELECT (mobile_bytes_sent + mobile_bytes_received + other_bytes_sent"
            + " + other_bytes_received) / 1000.0 FROM application_statistics WHERE name = ?", app).floatValue());
      run.close();
   }

   @Test
   public void liveRunShowsSystemFiguresAndCpuAverageToggle() throws Exception {
      UserRun run = UserRun.profile(true, 5);
      final StatsActivity stats = UserRun.start(run.profiling.get(), StatsActivity.class).get();
      // Live figures arrive with samples, so the test waits for the CPU Load row to appear.
      assertTrue(UserRun.await(() -> row(stats.systemStatsView, "CPU Load") != null));
      assertTrue(row(stats.systemStatsView, "CPU Load").endsWith(" [%]"));
      assertNull(row(stats.systemStatsView, "Battery Status"));

      stats.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
      // Waits until both apps of the run are listed.
      assertTrue(UserRun.await(() -> appRows(stats).size() == 2));
      assertLiveCpuFigures(stats, false);
      ((Toolbar) stats.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_cpu_usage_view_type, 0);
      assertLiveCpuFigures(stats, true);
      run.stop();
   }

   /** Each app shows its last, or average, CPU load; no sample comes in meanwhile. */
   private static void assertLiveCpuFigures(StatsActivity stats, boolean average) {
      final AppStatsCache apps = ProfilingManager.getInstance().getStatsHolder().getSummaryStats();
      // The read lock is held across every comparison and released in finally, even when an
      // assertion fails.
      apps.lockRead();
      try {
         assertFigures(stats, label -> {
            for (Object app : apps.getLock()) {
               AppStats stat = (AppStats) app;
               if (stat.getLabel().equals(label)) return average ? stat.getAveragePower() : stat.getLastPower();
            }
            // A label with no AppStats yields null, which makes the caller's doubleValue throw and
            // fail the test.
            return null;
         });
      } finally {
         apps.unlockRead();
      }
   }

   /** The list shows the run's two apps, each with its figure to one decimal. */
   private static void assertFigures(StatsActivity stats, Function<String, Number> figure) {
      // Default-locale format with exactly one decimal, e.g. 3.26 becomes "3.3".
      NumberFormat one = NumberFormat.getInstance();
      one.setMinimumFractionDigits(1);
      one.setMaximumFractionDigits(1);
      List<String[]> rows = appRows(stats);
      assertEquals(2, rows.size());
      for (String[] row : rows) assertEquals(one.format(figure.apply(row[0]).doubleValue()), row[1]);
   }

   /** After a click on the header, the list runs up (1) or down (-1) on the names (0) or figures (1). */
   private static void assertSortedAfterClick(StatsActivity stats, int header, int column, int direction) throws Exception {
      stats.getTabHost().getCurrentView().findViewById(header).performClick();
      UserRun.await(() -> true);
      List<String[]> rows = appRows(stats);
      // Only the first two rows are compared: names with compareTo, figures as doubles. With
      // direction 1 the first must not exceed the second, e.g. "Apps" before "Game" gives a
      // negative order, and negative times 1 is at most 0.
      int order = column == 0 ? rows.get(0)[0].compareTo(rows.get(1)[0])
            : Double.compare(Double.parseDouble(rows.get(0)[1]), Double.parseDouble(rows.get(1)[1]));
      assertTrue(order * direction <= 0);
   }

   private static List<String[]> appRows(StatsActivity stats) {
      ListView list = (ListView) stats.getTabHost().getCurrentView().findViewById(android.R.id.list);
      List<String[]> rows = new ArrayList<String[]>();
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
         // Passing null as convertView makes the adapter build a fresh row view for each position.
         View item = list.getAdapter().getView(i, null, list);
         rows.add(new String[] {text(item, R.id.list_item_application), text(item, R.id.list_item_value)});
      }
      return rows;
   }

   /** The system tab's first figure for the named data point, or null when it has no row. */
   private static String row(View view, String name) {
      // Depth-first search: a match is a column1 TextView holding the name whose row is not the
      // first child of its parent, and the figure is read from column2 of that same row.
      ViewGroup item = (ViewGroup) view.getParent();
      if (view.getId() == R.id.column1 && name.equals(((TextView) view).getText().toString())
            && ((ViewGroup) item.getParent()).indexOfChild(item) > 0) { // not the category's header
         return text(item, R.id.column2);
      }
      // Non-groups have no children to search, so the loop ends at once and null is returned.
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         String found = row(((ViewGroup) view).getChildAt(i), name);
         if (found != null) return found;
      }
      return null;
   }

   private static String text(View parent, int id) {
      return ((TextView) parent.findViewById(id)).getText().toString();
   }

   private static Double query(SQLiteDatabase run, String sql, String... args) {
      Cursor cursor = run.rawQuery(sql, args);
      // The query must return at least one row; only the first column of the first row is read.
      cursor.moveToFirst();
      double value = cursor.getDouble(0);
      cursor.close();
      return value;
   }
}
