/*
 * Checks that the graph draws each CPU Load sample where the time window and y-axis scale map it.
 * UserRun profiles and starts the graph; showOnly hides every other line through the legend; draw
 * renders onto a canvas that records only lines with the dataline width and a colour equal to
 * cpu().getOrder(). assertDrawsSamples compares those lines with the series' samples, read under
 * its read lock. The live test also covers hiding a line, zoom range changes and following live
 * data, and the saved test runs in portrait, where the graph is split by data point.
 */
package com.sysalix.trepn.userinterface.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sysalix.trepn.R;
import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.userinterface.advanced.AnalyzeRunActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** the graph of a live and of a saved run draws each data point's samples; the legend hides a line. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class GraphActivityTest {

   @Test
   public void liveRunGraphDrawsSamplesAndLegendHidesTheLine() throws Exception {
      UserRun run = UserRun.profile(false, 6);
      GraphActivity graph = UserRun.start(run.profiling.get(), GraphActivity.class).get();
      ListView legend = (ListView) graph.findViewById(R.id.legend_content);
      int cpuRow = showOnly(graph, "CPU Load");
      assertDrawsSamples(graph);

      // Hiding CPU Load through its row leaves no recorded lines; clicking the row again brings
      // them back.
      legend.performItemClick(null, cpuRow, cpuRow);
      assertEquals(0, draw(graph).size());
      doubleTap(cpuGraph(graph), 1, cpuGraph(graph).getHeight() / 2); // the y-axis margin, with no line's axis to go to
      legend.performItemClick(null, cpuRow, cpuRow);
      assertDrawsSamples(graph);

      shadowOf(graph).clickMenuItem(R.id.menu_zoom_in);
      // Zoom in sets a range of 30000, and zoom out then takes it to 45000, one and a half times
      // as wide.
      assertEquals(30000, MetricType.TIME.getCurrentRange());
      // Waits for three samples inside the narrower window before checking again.
      assertTrue(UserRun.await(() -> cpu().getLock().size() >= 3));
      assertDrawsSamples(graph);
      shadowOf(graph).clickMenuItem(R.id.menu_zoom_out); // centred on the window, which stays at 0 or later
      assertEquals(45000, MetricType.TIME.getCurrentRange());
      shadowOf(graph).clickMenuItem(R.id.menu_show_live_data); // the window then ends at each new sample
      long shown = MetricType.TIME.getCurrentMax();
      // Waits until the window's end has moved past the value read before and sits on the latest
      // timestamp.
      assertTrue(UserRun.await(() -> MetricType.TIME.getCurrentMax() > shown
            && MetricType.TIME.getCurrentMax() == MetricType.TIME.getTimestamp()));
      run.stop();
   }

   @Test
   @Config(qualifiers = "port")
   public void savedRunSplitGraphDrawsItsStoredSamples() throws Exception {
      // The saved run's CPU series is loaded after looper work, so the graph starts only once it
      // exists.
      AnalyzeRunActivity saved = UserRun.profile(false, 6).saveAndAnalyze().get();
      assertTrue(UserRun.await(() -> cpu() != null));
      GraphActivity graph = UserRun.start(saved, GraphActivity.class).get();
      showOnly(graph, "CPU Load");
      assertDrawsSamples(graph);
   }

   /**
    * Hides, with the open legend, every line but the named one, then closes the legend with its
    * handle (the graph then shows its whole window again); returns the named one's row.
    */
   private static int showOnly(GraphActivity graph, String name) throws Exception {
      ListView legend = (ListView) graph.findViewById(R.id.legend_content);
      LegendAdapter items = (LegendAdapter) legend.getAdapter();
      int row = -1;
      // Every row but the named one is clicked, which hides it; row stays -1 if no row has the
      // name.
      for (int i = 0; i < items.getCount(); i++) {
         if (items.getSensorAt(i).getName().equals(name)) row = i;
         else legend.performItemClick(null, i, i);
      }
      graph.findViewById(R.id.legend_handle).performClick();
      // The window shown after the legend closes must hold three samples before callers assert on
      // it.
      assertTrue(UserRun.await(() -> cpu().getLock().size() >= 3));
      return row;
   }

   /** Two taps 100 ms apart, as a finger's double tap. */
   private static void doubleTap(View view, float x, float y) {
      // Each tap is a down and an up 10 ms later at the same point; the second starts 100 ms after
      // the first.
      long t = SystemClock.uptimeMillis();
      for (long at : new long[] {t, t + 100}) {
         view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
         view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
      }
   }

   private static MetricSeries cpu() {
      return ProfilingManager.getInstance().getStatisticsCache().getSensorLine(UserRun.CPU_LOAD);
   }

   /** The merged graph (landscape), or CPU Load's graph in the split one (portrait). */
   private static GraphView cpuGraph(GraphActivity graph) {
      // Landscape gives one merged GraphView; in portrait the split layout is searched by sensor
      // id, and null comes back if no view has CPU Load.
      if (graph.getGraphView() instanceof GraphView) return (GraphView) graph.getGraphView();
      for (SplitGraphView view : ((SplitGraphLayout) graph.getGraphView()).graphViews) {
         if (view.getSensorId() == UserRun.CPU_LOAD) return view;
      }
      return null;
   }

   /** Each CPU Load sample is a line's end, where its time and value map to in the window. */
   private static void assertDrawsSamples(GraphActivity graph) {
      GraphView view = cpuGraph(graph);
      MetricSeries cpu = cpu();
      // Samples, lines and y-axis max are taken under the read lock so all three reflect the same
      // samples; the lock is released before asserting.
      cpu.lockRead();
      List<TimedEvent> samples = new ArrayList<TimedEvent>(cpu.getLock());
      List<float[]> lines = draw(graph);
      long max = view.getYAxisMax(cpu);
      cpu.unlockRead();
      assertTrue(samples.size() >= 3);
      // n samples give n - 1 segments, and segment i ends at sample i + 1.
      assertEquals(samples.size() - 1, lines.size());
      long min = MetricType.TIME.getCurrentMin();
      for (int i = 0; i < lines.size(); i++) {
         float[] line = lines.get(i);
         TimedEvent sample = samples.get(i + 1);
         // x is start x plus the sample's offset from the window start, scaled by width over
         // range; e.g. width 1000, range 30000 and an offset of 15000 give start x + 500.
         assertEquals(view.getStartPoint().x + (sample.getTimestamp() - min) * view.getGraphWidth()
               / MetricType.TIME.getCurrentRange(), line[2], 0.01f);
         // y counts up from the bottom edge: the value times height over the axis max is taken
         // from the end point's y.
         assertEquals(view.getEndPoint().y - sample.getDisplayValue() * view.getGraphHeight() / max, line[3], 0.01f);
         // Consecutive segments join: each starts where the previous one ended.
         if (i > 0) assertArrayEquals(new float[] {lines.get(i - 1)[2], lines.get(i - 1)[3]}, new float[] {line[0], line[1]}, 0.01f);
      }
   }

   /** Draws the graph (twice: a first draw gives new lines their colour) and returns CPU Load's lines. */
   private static List<float[]> draw(GraphActivity graph) {
      final GraphView view = cpuGraph(graph);
      final MetricSeries cpu = cpu();
      final List<float[]> lines = new ArrayList<float[]>();
      // Records matching drawLine calls and draws nothing; every other canvas call draws into the
      // bitmap as usual.
      Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
         @Override
         public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            if (paint.getStrokeWidth() == view.getDatalineWidth() && paint.getColor() == cpu.getOrder()) {
               lines.add(new float[] {x0, y0, x1, y1});
            }
         }
      };
      view.draw(canvas);
      lines.clear();
      view.draw(canvas);
      return lines;
   }
}
