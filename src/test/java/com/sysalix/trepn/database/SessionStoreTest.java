/*
 * Writes one run's database and reads it back through a fresh helper opened read-only. The run
 * holds two whole-run sensor statistics, one visible and one not, a statistic kept under an
 * application state, a sample of that state and metadata saved twice. The reload checks that the
 * visibility flags, sample counts, the last metadata and the state times all survive.
 */
package com.sysalix.trepn.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.ProfileSession;
import com.sysalix.trepn.data.model.SensorStatistics;
import com.sysalix.trepn.data.model.StatisticsRegistry;
import com.sysalix.trepn.data.model.TaskInfo;
import com.sysalix.trepn.data.model.TaskSample;
import com.sysalix.trepn.export.AccessMode;
import com.sysalix.trepn.export.StorageManager;
import com.sysalix.trepn.statistics.StatsHolder;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session's statistics and application states saved to a run's database and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {

   @Test
   public void savedSessionReloadsFlagsAndLongTimes() {
      Application app = RuntimeEnvironment.getApplication();
      String path = new File(app.getCacheDir(), "run.db").getPath();
      // 3000000000 is above `Integer.MAX_VALUE` (2147483647), so these times only load back
      // unchanged if they are stored and read as 64-bit values.
      long start = 3000000000L; // past the int range: a state 35 days into a run
      TaskInfo state = new TaskInfo(7, 2, "level 2", start, start + 60000L);

      StatsHolder stats = new StatsHolder();
      stats.getSensorStats().putStatistics(new SensorStatistics(117, "CPU Load", MetricType.CPU_USAGE, 90, 3, 0, 200, 50, true));
      // The only difference from the entry above that matters here is the visibility flag, false
      // here and true there; both flags are checked after reloading.
      stats.getSensorStats().putStatistics(new SensorStatistics(130, "Raw", MetricType.CPU_USAGE, 9, 3, 0, 200, 5, false));
      StatisticsRegistry inState = new StatisticsRegistry();
      inState.putStatistics(new SensorStatistics(117, "CPU Load", MetricType.CPU_USAGE, 30, 1, start, start, 30, true));
      stats.getEventStats().putStats(state, inState);

      DatabaseHelper db = StorageManager.getCallbacks().createDatabase(app, path);
      db.open(AccessMode.READ_WRITE);
      // The sample is taken at the state's start, so both ends of the state come back through the
      // application state lines.
      db.saveApplicationStateSamples(140, "Application State", MetricType.APPLICATION_STATE.getId(), false,
            new TaskSample(start, state));
      assertTrue(db.saveStatistics(stats));
      // Saving the metadata again replaces it: the last save is the one loaded.
      ProfileSession metadata = new ProfileSession();
      metadata.setDataPointCount(3);
      assertTrue(db.saveMetadata(metadata));
      metadata.setDataPointCount(5);
      assertTrue(db.saveMetadata(metadata));
      db.close();

      // A new helper on the same path, opened READ, so everything checked below comes from the
      // file and not from the writer's memory.
      db = StorageManager.getCallbacks().createDatabase(app, path);
      db.open(AccessMode.READ);
      assertEquals(5, db.loadMetadata().getDataPointCount());
      StatsHolder loaded = db.loadStatistics();
      assertTrue(loaded.getSensorStats().getStatistics(117).isVisible());
      assertFalse(loaded.getSensorStats().getStatistics(130).isVisible());
      assertEquals(3, loaded.getSensorStats().getStatistics(117).getSampleCount());
      // The run saved only one state key, so the first key in the set is that state.
      TaskInfo loadedState = (TaskInfo) loaded.getEventStats().getKeys().iterator().next();
      assertEquals(start, loadedState.getStartTime());
      // `getOrCreate` with the reloaded key finds the saved statistics, so the loaded key matches
      // the stored one rather than creating a new empty entry.
      assertTrue(loaded.getEventStats().getOrCreate(loadedState).getStatistics(117).isVisible());

      List<MetricSeries> lines = db.getApplicationStateLines();
      TaskSample sample = (TaskSample) lines.get(0).getLock().get(0);
      assertEquals(start, sample.getTask().getStartTime());
      // 3000000000 + 60000 = 3000060000: the end time also keeps its full 64-bit value.
      assertEquals(start + 60000L, sample.getTask().getEndTime());
      db.close();
   }
}
